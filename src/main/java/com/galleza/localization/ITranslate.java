/*
 * Declares two String lookups by key path, one of them also taking a default value.
 */
package com.galleza.localization;

public interface ITranslate {

    public String trd(String defaultValue, String... path);

    public String tr(String ...path);

}
