package com.fenraren.googlebillinglibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
