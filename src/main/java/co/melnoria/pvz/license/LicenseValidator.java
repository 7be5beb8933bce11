package co.melnoria.pvz.license;

import co.melnoria.components.auth.AuthUtils;
import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.components.e57pvz.i18n.Messages;
import co.melnoria.components.metadata.MetadataLocator;
import co.melnoria.pvz.license.exception.AuthenticationException;
import co.melnoria.pvz.license.exception.CredentialsException;
import co.melnoria.pvz.license.exception.InternalAuthenticationException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Optional;

/**
 * E57 Compressor License Validator.
 * <p>
 * Performs a request to the license validation service located through the
 * running PlantView application, using the credentials resolved for the
 * given context, to check whether compression is authorized.
 * 
 */
public class LicenseValidator {
  
  private ObjectMapper mapper;
  
  /**
   * Constructs a new LicenseValidator with the given mapper object. 
   * The mapper object is used on client parsing operations.
   * 
   * @param mapper the mapper to be used
   */
  public LicenseValidator(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  /**
   * Validates this context against the license validation service.
   * 
   * @param context the context to validate
   * @throws AuthenticationException if authentication failed
   */
  public final void validate(CompressorContext context) {
    // Returning normally means the license check passed. Every other outcome throws an
    // AuthenticationException or its subclass.
    Optional<String> validateUrl;
    try {
      // Locate the metadata service
      if ((validateUrl = MetadataLocator.locateMetadataUrl()).isPresent()) {
        // Initiate the client
        LicenseHttpClient client = new LicenseHttpClient(mapper);
        // Build the request
        String credentials = AuthUtils.resolveCredentials(context);
        // The build string from the message bundle becomes the last segment of the request URL.
        LicenseRequest request =
          LicenseRequest.create(context, validateUrl.get(), credentials, Messages.getMessage("plantview.build"));
        // Send the request
        LicenseResponse response = client.send(request);
        // Check if failed
        if (response.isKo()) {
          // The service's message may be null if the parsed body had no message.
          throw new AuthenticationException(response.getMessage());
        }
      } else {
        throw new AuthenticationException(Messages.getMessage("auth.plantview.not_running"));
      }
    } catch (CredentialsException e) {
      // Only the message is kept, not the cause. InternalCredentialsException also ends up here as
      // a CredentialsException.
      throw new InternalAuthenticationException(e.getMessage());
    } catch (IOException e) {
      // This cannot come from send, which catches every exception itself and reports it as code
      // 99.
      throw new InternalAuthenticationException(Messages.getMessage("auth.internal.exception", AuthUtils.describe(e)), e);
    }
  }
}
