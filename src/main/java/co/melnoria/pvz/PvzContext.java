/*
 * Options and paths that PvzWriter and MultiThreadScanReader read while converting one E57 scan,
 * plus logging inherited from LoggingContext.
 */
package co.melnoria.pvz;

import co.melnoria.components.e57pvz.data.LoggingContext;
import co.melnoria.components.e57pvz.io.Request;
import co.melnoria.e57.Precision;
import co.melnoria.e57.Scale;
import co.melnoria.e57.ScanType;
import co.melnoria.e57.reader.E57Reader;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Context for PvzWriter
 * 
 *
 */
public interface PvzContext extends LoggingContext {
    
    E57Reader je57xreader();
    
    boolean verbose(); 
    
    ScanType scanType();
    
    Scale scale();

    Precision precision();
    
    IndexesContext indexesContext();
    
    NorthFinderContext northFinderContext();
	
    double gammaCorrectionBlackAndWhite();
	
    double gammaCorrectionColor();

	Request.ImageTypePriority imageTypePriority();	

	int imageCompressionQuality();
	
	/**
	 * A present overlap or reverse value replaces what the reader's analysis found; an empty one
	 * keeps the analysed value.
	 */
	Optional<Integer> optEdgeOverlap();

	Optional<Integer> optMiddleOverlap();

	Optional<Boolean> optReverseX();
	
	Optional<Boolean> optReverseY();
	
    Path getE57Path();

    int getScanIndex();
    
	Path getPvzPath();
	
	Path getImagePath();

    /**
     * Called by MultiThreadScanReader.open with the name of the opened Data3D set.
     */
    void setScanName(String scanName);

}
