package com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a script API member (JAVARuntime) that the script editor's autocomplete does not offer.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface IgnoreAutoComplete {
}
