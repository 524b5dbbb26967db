/*
 * Reads a classpath resource, named by the constructor argument, as text. getCertificateAsStream
 * returns the raw stream. readCertificate joins the stream's lines into one string, or returns
 * null when the resource is absent or reading fails. main takes the resource name from the first
 * argument, defaulting to empty. It logs the text repeatedly until a read returns null or the loop
 * count runs out.
 */
package com.quanemex.plugin.cert;

import com.quanemex.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

public class CertificateLoader {
    private static final String TAG = "CertificateLoader";
    private final String certFile;

    public CertificateLoader(String certFile){
        this.certFile = certFile;
    }

    public static void main(String[] args) {
        String arg = args.length > 0 ? args[0] : "";
        Log.i(TAG,"Starting CertificateLoader with arg '" + arg + "'");
        CertificateLoader loader = new CertificateLoader(arg);
        for(long i = 0 ; i < 1000000; i++) {
            String result = loader.readCertificate();
            if(result == null){
                break;
            }
            Log.i(TAG, result);
        }
    }

    public InputStream getCertificateAsStream(){
        // Class.getResourceAsStream resolves a name without a leading slash relative to this
        // class's package, and returns null when nothing is found.
        return getClass().getResourceAsStream(certFile);

    }

    private String readCertificate() {
        try(InputStream resource = getCertificateAsStream()){
            // A missing resource ends main's loop on the first pass.
            if(resource == null){
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(resource));
            return reader.lines().collect(Collectors.joining("\n\r"));

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
