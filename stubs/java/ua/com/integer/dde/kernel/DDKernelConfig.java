// Stand-in for the DDE kernel library's DDKernelConfig (ua.com.integer.dde), written from the project's callers.
package ua.com.integer.dde.kernel;

/**
 * Kernel settings. packDirectorySource is the directory of the .pack atlases read by
 * DDKernel.getRegion/getNinePath; relativeDirectory is kept for the callers that set it.
 */
public class DDKernelConfig {
    public static String packDirectorySource = "";

    public String relativeDirectory = "";
}
