/* Stand-in for the proprietary ViewRight native library (not served): empty, so that System.loadLibrary("ViewRightVideoMarkClient") succeeds. */
