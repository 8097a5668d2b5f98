/*
 * Uploads the file at RecordActivity.mFile to the server's uploadAndSendAPI.jsp as one
 * multipart/form-data POST, with sender, receiver, shelf, content and send-date values from
 * Parametor in the query string. The file is streamed to the connection in chunks of at most 1
 * MiB. The whole reply is then read into memory and parsed with XMLHandler into a Status. upload
 * returns true only when that status code is the string "200", and any exception along the way,
 * including a missing file or malformed XML, gives false. The Parametor fields and
 * RecordActivity.mFile are read at call time, so they must be set before upload runs.
 */
package com.elrevio.MusicCupid;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HttpUploadFile {
    /**
     * Static, so it is shared by every caller; each upload call first replaces it with a fresh
     * Status, then with the parsed one once the reply is handled.
     */
    private static Status status;

    public static boolean upload() {
        status = new Status();
        String strResponseXML = "";
        String pathToOurFile = RecordActivity.mFile;
        String urlServer = Parametor.URL + "uploadAndSendAPI.jsp?";
        urlServer = urlServer + "APP_ID=" + Parametor.APPID + "&DEVICE=" + Uri.encode(Parametor.DEVICE);
        // Each value is URL-encoded where it is joined, so a space (as in SEND_DATE) reaches the
        // server whole.
        urlServer = urlServer + "&CHARSET=" + Parametor.CHARSET + "&MSISDN_SENDER=" + Uri.encode(Parametor.MSISDN) + "&APPVERSION=" + Parametor.APPVERSION + "&APIVERSION=" + Parametor.APIVERSION + "&MSISDN_RECEIVE=" + Uri.encode(Parametor.TOMSISDN) + "&SHELF_ID=" + Uri.encode(Parametor.SHELF_ID) + "&SUB_SHELF_ID=" + Uri.encode(Parametor.SUB_SHELF_ID) + "&CONTENT_CODE=" + Uri.encode(Parametor.CONTENT_CODE) + "&CONTENT_TYPE_CODE=" + Uri.encode(Parametor.CONTENT_TYPE_CODE) + "&SEND_DATE=" + Uri.encode(Parametor.SENDDATE);
        System.out.println("********* urlServer : " + urlServer);
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The header's boundary must match the markers written into the body: each part opens with
        // "--*****" and the body closes with "--*****--".
        String boundary = "*****";
        // 1048576 bytes is 1 MiB, the largest chunk read from the file in one pass.
        int maxBufferSize = 1048576;
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile));
            URL url = new URL(urlServer);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + pathToOurFile + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // The buffer is sized once from available(): a 3 MiB file gets a 1 MiB buffer, a 200
            // KB file a 200 KB buffer. An empty file gives a zero-length buffer, read returns 0,
            // and only the part headers and end marker are sent.
            int bytesAvailable = fileInputStream.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // Each pass reads min(available, 1 MiB) into the same buffer and writes exactly
            // bytesRead bytes; a 2.5 MiB file goes out as 1 MiB, 1 MiB, 0.5 MiB, then read returns
            // 0 and the loop ends.
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            // The CRLF ends the file part's data before the closing boundary, whose trailing two
            // hyphens mark the end of the body.
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            // getResponseCode completes the request and waits for the reply; the code and message
            // are only logged, and success is decided from the XML body instead.
            int serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = conn.getResponseMessage();
            DataInputStream inputStream = new DataInputStream(conn.getInputStream());
            // The reply is read in 512-byte pieces until read returns 0 or -1, and decoded whole, so
            // a character split between two pieces stays intact.
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] data = new byte[512];
            do {
                int mLen = inputStream.read(data);
                if (mLen > 0) {
                    reply.write(data, 0, mLen);
                }
                if (mLen <= 0) {
                    break;
                }
            } while (true);
            strResponseXML = reply.toString();
            inputStream.close();
            conn.disconnect();
            System.out.println("********  responseXML : " + strResponseXML);
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();
            System.out.println("serverResponseCode : " + serverResponseCode);
            System.out.println("serverResponseMessage : " + serverResponseMessage);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            XMLHandler mhandler = new XMLHandler();
            xr.setContentHandler(mhandler);
            xr.parse(new InputSource(new StringReader(strResponseXML)));
            status = mhandler.getStatus();
            // The result rests on the status code inside the parsed XML, not on the HTTP response
            // code read above.
            if (status.getStatusCode().equals("200")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
