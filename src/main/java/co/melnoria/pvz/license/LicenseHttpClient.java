package co.melnoria.pvz.license;

import co.melnoria.components.auth.AuthUtils;
import co.melnoria.components.e57pvz.i18n.Messages;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP client is used to perform a license check request.
 * 
 */
public final class LicenseHttpClient {
  
  private ObjectMapper mapper;

  /**
   * Constructs a new HTTP client with the given mapper object. 
   * The mapper object is used on client parsing operations.
   * 
   * @param mapper the mapper to be used
   */
  public LicenseHttpClient(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  /**
   * Perform an HTTP request to authentication service.
   * 
   * @param request the request to process
   * @return the request result
   */
  public final LicenseResponse send(LicenseRequest request) {
    // A new response has code 0, which isOk treats as success. Every branch below replaces it or
    // sets its code.
    LicenseResponse hasToken = new LicenseResponse();
    HttpURLConnection http = null;
    // Credentials are inserted verbatim, e.g. abc gives {"bearer": "abc"}.
    byte[] postData = new StringBuilder().append("{\"bearer\": \"")
        .append(request.credentials).append("\"}").toString()
          .getBytes(StandardCharsets.UTF_8);
      try {
        URL url = new URL(request.getUrl());
        http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("Accept", "application/json");
        // A redirect is not followed. Its 3xx status falls into the non-200 branch and becomes the
        // response code.
        http.setInstanceFollowRedirects(false);
        http.setDoOutput(true);
        http.getOutputStream().write(postData, 0, postData.length);
        int code = http.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
          StringBuilder buffer = new StringBuilder();
          try (BufferedReader br =
            new BufferedReader(new InputStreamReader(http.getInputStream()))) {
            String input;
            // readLine drops line breaks. JSON treats them as whitespace between tokens.
            while ((input = br.readLine()) != null){
              buffer.append(input);
            }
          }
          // Parse the response buffer in JSON
          hasToken = mapper.readValue(buffer.toString(), LicenseResponse.class);
        } else {
          // Any status other than 200 is non-zero, so isKo holds.
          hasToken.code = code;
          hasToken.message = Messages.getMessage("auth.internal.httpclient.error",
              "HTTP Status-Code " + code);
        }
      } catch (Exception e) {
        // Catches everything, including a malformed or null URL, so send never throws. 99 marks a
        // local failure.
        hasToken.code = 99;
        hasToken.message = Messages.getMessage("auth.internal.httpclient.error", AuthUtils.describe(e));
      } finally {
        if (http != null) {
          // Runs on every path, including parse failures.
          http.disconnect();
        }
      }
    return hasToken;
  }
}
