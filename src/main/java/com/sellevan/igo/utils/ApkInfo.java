/*
 * Computes hex fingerprints: an MD5 of a file's bytes and a SHA-1 of a package signing
 * certificate, both turned into text by bytes2hex. Failures are printed and yield an empty string
 * instead of an exception.
 */
package com.sellevan.igo.utils;

import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class ApkInfo {

    public static String getMd5OfFile(File file) {
        FileInputStream fis = null;
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // Reads in 8 KB chunks so large files are hashed without loading them whole; only the
            // nread bytes filled by each read go into the digest.
            byte[] dataBytes = new byte[1024 * 8];

            int nread = 0;
            while ((nread = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }
            byte[] mdbytes = md.digest();

            md5 = bytes2hex(mdbytes, null);
            // bytes2hex emits upper-case digits, so this gives the 32-character lower-case form.
            md5 = md5.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    public static String getSignature(Signature sig) {
        if (null == sig) {
            return "";
        }
        try {
            byte[] certBytes = sig.toByteArray();
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            // The signature bytes are parsed as an X.509 certificate, and its encoded form is
            // hashed, giving colon-separated upper-case pairs.
            Certificate cert = certFactory.generateCertificate(new ByteArrayInputStream(certBytes));
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] fingerprint = md.digest(cert.getEncoded());
            return bytes2hex(fingerprint, ":");
        } catch (CertificateException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String bytes2hex(byte[] bytes, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean bfirst = true;
        for (byte b : bytes) {
            if (bfirst) {
                bfirst = false;
            } else if (separator != null) {
                builder.append(separator);
            }

            // Masking with 0x0F keeps sign extension out of both nibbles: byte -1 shifts to -1,
            // masks to 15, and prints "FF".
            builder.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F)).append("0123456789ABCDEF".charAt(b & 0x0F));
        }

        return builder.toString();
    }
}
