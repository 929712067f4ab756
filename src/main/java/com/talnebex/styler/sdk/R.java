package com.talnebex.styler.sdk;

public final class R {
  private R() {
    // Disable instantiation.
  }
}
