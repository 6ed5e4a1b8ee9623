/*
 * Implements Matrix4's static natives as plain Java loops over column-major arrays. mul multiplies
 * in place. The mulVec, prj and rot pairs all share mulVec3 and differ only in whether translation
 * applies and whether the result is divided by w. inv and det each eliminate on a double copy of
 * the matrix.
 */
package tv.wifilive.app.gdx;

import com.badlogic.gdx.math.Matrix4;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Pure-Java bodies for the static native methods of gdx 1.9.10's Matrix4. gdx-platform natives from 1.9.12 on
 * (the first with linux arm64 .so files) no longer export mul, mulVec([F[F), prj([F[F), rot([F[F), inv, det.
 * Once Robolectric instruments Matrix4 every native method is routed here, so all nine are implemented.
 * Matrices are column-major float[16] (val[col * 4 + row]).
 */
@Implements(value = Matrix4.class, isInAndroidSdk = false)
public class ShadowMatrix4 {

    @Implementation
    protected static void mul(float[] a, float[] b) {
        // A temporary array is needed because a is both an input and the result; writing into a
        // directly would feed half-updated values into the remaining sums.
        float[] t = new float[16];
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                float s = 0;
                // t = a·b: row r of a times column c of b, so a's transform is applied after b's.
                for (int k = 0; k < 4; k++) s += a[k * 4 + r] * b[c * 4 + k];
                t[c * 4 + r] = s;
            }
        }
        System.arraycopy(t, 0, a, 0, 16);
    }

    private static void mulVec3(float[] m, float[] v, int o, boolean translate, boolean project) {
        float x = v[o], y = v[o + 1], z = v[o + 2];
        // w = 1 treats v as a point and adds the translation column (m[12..14]); w = 0 treats it
        // as a direction. Example: with identity plus m[12] = 5, (1,2,3) becomes (6,2,3) under
        // mulVec and stays (1,2,3) under rot.
        float w = translate ? 1f : 0f;
        float nx = m[0] * x + m[4] * y + m[8] * z + m[12] * w;
        float ny = m[1] * x + m[5] * y + m[9] * z + m[13] * w;
        float nz = m[2] * x + m[6] * y + m[10] * z + m[14] * w;
        if (project) {
            // Projection divides by the bottom row's result, whose m[15] term assumes w = 1; only
            // prj passes project, and it always translates.
            float iw = 1f / (m[3] * x + m[7] * y + m[11] * z + m[15]);
            nx *= iw; ny *= iw; nz *= iw;
        }
        v[o] = nx; v[o + 1] = ny; v[o + 2] = nz;
    }

    @Implementation
    protected static void mulVec(float[] mat, float[] vec) { mulVec3(mat, vec, 0, true, false); }

    @Implementation
    protected static void mulVec(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        // Vector i starts at offset + i*stride floats; only its first three floats change. With
        // offset 0 and stride 5, the vectors begin at 0, 5 and 10.
        for (int i = 0; i < numVecs; i++) mulVec3(mat, vecs, offset + i * stride, true, false);
    }

    @Implementation
    protected static void prj(float[] mat, float[] vec) { mulVec3(mat, vec, 0, true, true); }

    @Implementation
    protected static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) mulVec3(mat, vecs, offset + i * stride, true, true);
    }

    @Implementation
    protected static void rot(float[] mat, float[] vec) { mulVec3(mat, vec, 0, false, false); }

    @Implementation
    protected static void rot(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) mulVec3(mat, vecs, offset + i * stride, false, false);
    }

    /** Gauss-Jordan with partial pivoting in double precision; returns false (matrix untouched) if singular. */
    @Implementation
    protected static boolean inv(float[] val) {
        // Rows 0 to 3 hold the matrix on the left and the identity on the right; reducing the left
        // side to identity turns the right side into the inverse.
        double[][] a = new double[4][8];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) a[r][c] = val[c * 4 + r];
            a[r][4 + r] = 1;
        }
        for (int c = 0; c < 4; c++) {
            int p = c;
            // Choosing the row with the largest absolute value in the column limits rounding
            // error; the matrix counts as singular only when that value is exactly 0.
            for (int r = c + 1; r < 4; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
            if (a[p][c] == 0) return false;
            double[] tmp = a[c]; a[c] = a[p]; a[p] = tmp;
            double d = a[c][c];
            // The pivot row is scaled to 1 at the pivot, then the column is cleared in every other
            // row, above and below.
            for (int k = 0; k < 8; k++) a[c][k] /= d;
            for (int r = 0; r < 4; r++) {
                if (r == c || a[r][c] == 0) continue;
                double f = a[r][c];
                for (int k = 0; k < 8; k++) a[r][k] -= f * a[c][k];
            }
        }
        // val is written only here, after every pivot succeeded, and is transposed back to
        // column-major order.
        for (int r = 0; r < 4; r++) for (int c = 0; c < 4; c++) val[c * 4 + r] = (float) a[r][4 + c];
        return true;
    }

    @Implementation
    protected static float det(float[] v) {
        double[][] a = new double[4][4];
        for (int r = 0; r < 4; r++) for (int c = 0; c < 4; c++) a[r][c] = v[c * 4 + r];
        double det = 1;
        for (int c = 0; c < 4; c++) {
            int p = c;
            for (int r = c + 1; r < 4; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
            if (a[p][c] == 0) return 0f;
            // Each row swap flips the sign of the determinant.
            if (p != c) { double[] t = a[c]; a[c] = a[p]; a[p] = t; det = -det; }
            det *= a[c][c];
            // Only rows below the pivot are cleared, which leaves an upper triangle whose diagonal
            // product is the determinant; diag(2,3,4,1) gives 24.
            for (int r = c + 1; r < 4; r++) {
                double f = a[r][c] / a[c][c];
                for (int k = c; k < 4; k++) a[r][k] -= f * a[c][k];
            }
        }
        return (float) det;
    }
}
