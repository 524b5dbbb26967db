/*
 * Passes only if getCertificateAsStream returns a stream for the bare name test.pem; the try block
 * closes it.
 */
package com.quanemex.plugin.cert;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class CertificateLoaderTest {

    @Test
    void aNameWithoutLeadingSlashIsFoundBesideThePackage() throws IOException {
        try (InputStream certificate = new CertificateLoader("test.pem").getCertificateAsStream()) {
            assertNotNull(certificate);
        }
    }
}
