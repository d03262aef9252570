/*
 * Builds a SOAP activation request from device build and hardware identifiers, posts it to a
 * license server, and decrypts the serial it returns. requestActivation hashes the request fields
 * plus a fixed key into a Base64 check value, embeds that check and the fields in the envelope,
 * and passes the envelope to sendRequest. sendRequest finds its answer with plain substring
 * searches and wraps either the serial or an error code in an ActivationResult. On success,
 * decryptResponse URL-decodes, Base64-decodes and DES-decrypts the serial. All methods are static
 * and share no state.
 */
package com.tf.thinkdroid.common.registration;

import com.tf.base.BuildConst;
import com.tf.base.DebugFlags;
import com.tf.common.util.algo.Base64Decoder;
import com.tf.common.util.algo.Base64Encoder;
import com.tf.common.util.algo.CharacterDecoder;
import com.tf.common.util.algo.Hasher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class LicenseActivator {

    public static String requestActivation(String buildProduct, String buildType,
                                           String buildModel, String buildVersionRelease,
                                           String hwIdType, String hwId)
            throws Exception {
        // When BuildConst sets no volume-license vendor, the vendor defaults to "AND".
        String vendor = (BuildConst.VOLUME_LICENSE_VENDOR == null) ? "AND" : BuildConst.VOLUME_LICENSE_VENDOR;
        String productType = "F";
        String packageType = "TF";
        String version = buildVersionRelease;
        String serialKey = "";
        // Joins product and type with an underscore, so "p" and "user" give "p_user".
        String model = buildProduct + "_" + buildType;
        String boardVendor = "generic";
        String boardModel = buildModel;

        // The fields are joined with no separator, in the same order as the envelope elements. The
        // literal "B" sits between productType and packageType, and the fixed key goes last.
        // Changing a field here without changing the envelope would make Check disagree with the
        // values sent.
        String raw = vendor + productType + "B" + packageType + version + model + hwIdType + hwId + boardVendor + boardModel + "YOUR_ACTIVATION_KEY";

        String encodedRaw = null;
        Hasher hash = new Hasher();
        // The digest bytes are Base64-encoded to form the Check element.
        byte[] digest = hash.hash(raw);
        Base64Encoder base64 = new Base64Encoder(256);
        encodedRaw = base64.encode(digest);

        StringBuffer xmlString = new StringBuffer(3072);
		// SerialKey is always sent empty, and ProductType is the same literal "B" that went into
		// the hash.
		xmlString.append("<soapenv:Envelope\n")
				 .append("       xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n")
				 .append("       xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n")
				 .append("       xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\n")
				 .append("       xmlns:q0=\"http://license.example/LicenseManager/services/activation/\">\n")
				 .append("       <soapenv:Body>\n")
				 .append("             <q0:ActivationTFOM>\n")
				 .append("                    <Vendor>").append(vendor).append("</Vendor>\n")
				 .append("                    <RegisterType>").append(productType).append("</RegisterType>\n")
				 .append("                    <ProductType>").append("B").append("</ProductType>\n")
				 .append("                    <PackageType>").append(packageType).append("</PackageType>\n")
				 .append("                    <Version>").append(version).append("</Version>\n")
				 .append("                    <SerialKey>").append(serialKey).append("</SerialKey>\n")
				 .append("                    <Model>").append(model).append("</Model>\n")
				 .append("                    <HwidType>").append(hwIdType).append("</HwidType>\n")
				 .append("                    <Hwid>").append(hwId).append("</Hwid>\n")
				 .append("                    <BoardVendor>").append(boardVendor).append("</BoardVendor>\n")
				 .append("                    <BoardModel>").append(boardModel).append("</BoardModel>\n")
				 .append("                    <Check>").append(encodedRaw).append("</Check>\n")
				 .append("             </q0:ActivationTFOM>\n")
				 .append("       </soapenv:Body>\n")
				 .append("</soapenv:Envelope>\n");


        // sendRequest returns a non-null result on every IOException path. Its message holds the
        // encrypted serial on success and an error code string otherwise.
        ActivationResult activationResult = sendRequest(xmlString.toString());

        // decryptResponse catches its own exceptions, so a failed decryption comes back here as a
        // null return value.
        if (activationResult.success) {
            try {
                return decryptResponse(activationResult.message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The error code, for example "-9" or "-10", becomes the exception message, so callers
        // read it from getMessage().
        if (!activationResult.success) {
            throw new Exception(activationResult.message);
        }
        // Reached only when decryptResponse threw past its own catch on a successful result.
        return null;
    }

    /**
     * Error codes: "-9" means the reply lacked an expected tag, "-7" means HTTP 401, "-8" means
     * HTTP 500 or any other status, and "-10" means there was no connection or its status could
     * not be read.
     */
    private static ActivationResult sendRequest(String request) {
        ActivationResult result = null;
        URL url;
        HttpURLConnection urlConn = null;
        OutputStream os = null;
        InputStream is = null;
        StringBuffer resStr = null;
        String retVal = "";
        String errcd = "-9";
        String serialKey = "";
        int readB = -1;

        try {
            // the licence server is a setting; it points at this machine unless set
            url = new URL(System.getProperty("tf.license.server", "http://localhost:18090/LicenseManager/services/activation"));
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.addRequestProperty("SOAPAction", "");
            urlConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            // Both timeouts are 20000 ms. A timeout surfaces as an IOException and is mapped to a
            // code in the catch below.
            urlConn.setConnectTimeout(20 * 1000);
            urlConn.setReadTimeout(20 * 1000);

            os = urlConn.getOutputStream();
            // The body is encoded as UTF-8 to match the charset in the Content-Type header.
            os.write(request.getBytes("UTF-8"));
            os.flush();

            is = urlConn.getInputStream();
            resStr = new StringBuffer(2048);
            // Each byte becomes one char in the range 0 to 255. The tag searches below need only
            // ASCII.
            while ((readB = is.read()) != -1) {
                resStr.append((char) readB);
            }

            // Only the first occurrence of each tag is used.
            int startIndex = resStr.indexOf("<retval>");
            int endIndex = resStr.indexOf("</retval>");
            if (startIndex < 0 || endIndex < 0) {
                errcd = "-9";
                result = new ActivationResult(false, errcd);
                return result;
            }
            // For example, "<retval>success</retval>" yields "success". Any other value takes the
            // error branch.
            retVal = resStr.substring(startIndex + "<retval>".length(), endIndex);
            if (retVal.equals("success")) {
                startIndex = resStr.indexOf("<serial>");
                endIndex = resStr.indexOf("</serial>");
                if (startIndex < 0 || endIndex < 0) {
                    errcd = "-9";
                    result = new ActivationResult(false, errcd);
                    return result;
                }
                // This serial is the encoded, encrypted text that decryptResponse later turns into
                // plain text.
                serialKey = resStr.substring(startIndex + "<serial>".length(), endIndex);
                result = new ActivationResult(true, serialKey);
            } else {
                startIndex = resStr.indexOf("<errcd>");
                endIndex = resStr.indexOf("</errcd>");
                if (startIndex < 0 || endIndex < 0) {
                    errcd = "-9";
                    result = new ActivationResult(false, errcd);
                    return result;
                }
                errcd = resStr.substring(startIndex + "<errcd>".length(), endIndex);
                result = new ActivationResult(false, errcd);
            }
        } catch (IOException ie) {
            /*
             * Map the failure to an error code,
             * using the HTTP response code when a connection exists.
             */
            if (urlConn != null) {
                // getResponseCode can itself throw when no response arrived, for example after a
                // connect timeout. That case gives "-10".
                try {
                    int code = urlConn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        errcd = "-8";
                    } else if (code == 401) {
                        errcd = "-7";
                    } else {
                        errcd = "-8";
                    }
                } catch (IOException i) {
                    i.printStackTrace();
                    errcd = "-10";
                }
            } else {
                // urlConn is null when building the URL or opening the connection failed.
                errcd = "-10";
            }
            result = new ActivationResult(false, errcd);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns "" for empty input and null on any failure; it never throws. Otherwise it reverses
     * the server's encoding: URL-decode, then Base64, then DES/ECB with PKCS5 padding under a key
     * taken from the fixed key string.
     */
    private static String decryptResponse(String response) {
        String returnval = null;
        try {
            String resStr = "";
            String key = "YOUR_ACTIVATION_KEY";
            resStr = URLDecoder.decode(response, "UTF-8");
            if (resStr != null && resStr.length() != 0) {

                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

                SecretKeyFactory keyFactory;
                SecretKey secretKey;

                // The bytes depend on the platform default charset. DESKeySpec uses the first 8
                // bytes and rejects keys shorter than 8.
                byte[] keyData = key.getBytes(Charset.defaultCharset());
                DESKeySpec desKeySpec = new DESKeySpec(keyData);

                keyFactory = SecretKeyFactory.getInstance("DES");
                secretKey = keyFactory.generateSecret(desKeySpec);

                cipher.init(Cipher.DECRYPT_MODE, secretKey);

                CharacterDecoder decoder = new Base64Decoder();
                ByteArrayOutputStream decoded = new ByteArrayOutputStream();
                // The Base64 text is ASCII, so the default-charset getBytes leaves it unchanged.
                decoder.decodeBuffer(new ByteArrayInputStream(resStr.getBytes()), decoded);
                byte[] buf = decoded.toByteArray();

                // Only the decoded length is logged, not its contents.
                if (DebugFlags.isEnabled()) {
					DebugFlags.log("CharacterDecoder.decodeBuffer", "new byte[" + buf.length + "]");
                }

                byte[] ecyptBuf = cipher.doFinal(buf);

                // The decrypted bytes are read as UTF-8.
                returnval = new String(ecyptBuf, "UTF8");
            } else {
                returnval = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnval = null;
        }
        return returnval;
    }

    /**
     * Only LicenseActivator can build an ActivationResult, and its fields are package-private.
     * message holds the serial when success is true and an error code otherwise.
     */
    public static final class ActivationResult {
        boolean success;
        String message;

        private ActivationResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
