/*
 * Checks the licence through one LicenseValidator, built from the given ObjectMapper, and does so
 * only for command-line runs; other request types skip the check.
 */
package co.melnoria.components.e57pvz.processor;

import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.pvz.license.LicenseValidator;

import com.fasterxml.jackson.databind.ObjectMapper;

public class LicenseProcessor implements Processor {
	
	private final LicenseValidator authenticationProvider;
	
	public LicenseProcessor(ObjectMapper mapper) {
		
		this.authenticationProvider = new LicenseValidator(mapper);
	}

	@Override
	public void process(CompressorContext context) {
		
		if(context.isCmdLine())
			
			authenticationProvider.validate(context);
	}
}
