// Stand-in for the license-fragment library (com.melvavio.licensefragment, not served): only what the app calls.
package com.melvavio.licensefragment.model;

/**
 * The licences a {@link License} can name. Each carries its short notice; %1$s is the year and
 * %2$s the owner.
 */
public enum LicenseType {
    APACHE_LICENSE_20("Copyright %1$s %2$s\n\nLicensed under the Apache License, Version 2.0 "
            + "(http://www.apache.org/licenses/LICENSE-2.0). Distributed on an \"AS IS\" basis, "
            + "without warranties or conditions of any kind."),
    MIT_LICENSE("Copyright (c) %1$s %2$s\n\nLicensed under the MIT License "
            + "(https://opensource.org/licenses/MIT). The software is provided \"as is\", without "
            + "warranty of any kind.");

    final String template;

    LicenseType(String template) {
        this.template = template;
    }
}
