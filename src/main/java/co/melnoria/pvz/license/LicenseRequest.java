package co.melnoria.pvz.license;

import co.melnoria.components.e57pvz.CompressorContext;

/**
 * License request object model.
 * 
 */
public final class LicenseRequest {

  /**
   * Validation context.
   */
  private CompressorContext context;
  
  /**
   * Authentication service URL.
   */
  private String licenseUrl;
  
  /**
   * authentication bearer.
   */
  String credentials;
  
  /**
   * requested version.
   */
  private String version;

  /**
   * @return the full authentication service URL.
   */
  public final String getUrl() {
    return licenseUrl.concat("/license/pvz/").concat(version);
  }

  /**
   * Instances are only built through create.
   */
  private LicenseRequest() {
  }

  /**
   * Creates a new validation request object.
   * 
   * @param context the request context
   * @param url the authentication service URL
   * @param credentials the authentication bearer
   * @param requestedVersion the version appended to the service URL
   * @return a single request object
   */
  public static LicenseRequest create(CompressorContext context, String url, String credentials, String requestedVersion) {
    LicenseRequest request = new LicenseRequest();
    request.context = context;
    request.licenseUrl = url;
    request.credentials = credentials;
    request.version = requestedVersion;
    return request;
  }

  @Override
  public final String toString() {
    // Null fields are left out entirely.
    return new StringBuilder().append(getClass().getSimpleName()).append(" [")
        .append(context != null ? "context=" + context + ", " : "")
        .append(licenseUrl != null ? "licenseUrl=" + licenseUrl + ", " : "")
        .append(credentials != null ? "credentials=" + credentials + ", " : "")
        .append(version != null ? "version=" + version : "")
          .append("]").toString();
  }

}
