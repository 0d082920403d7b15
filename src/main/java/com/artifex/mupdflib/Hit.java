/*
 * Three constants classifying a hit as nothing, a widget or an annotation.
 */
package com.artifex.mupdflib;

public enum Hit {
    Nothing,
    Widget,
    Annotation
}
