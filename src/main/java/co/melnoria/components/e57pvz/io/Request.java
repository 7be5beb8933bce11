/*
 * Holds the settings of one conversion run as mutable fields with preset defaults, read and
 * written through plain accessors. Subclasses supply the run's Type and decide how credentials are
 * checked and erased. Several fields are boxed and stay null until set. For four of them the Opt
 * methods turn that null into an empty Optional, and hasIndex/noIndex test index for null.
 * ensureOutputPath must run before anything is written under output, and toString shows every
 * non-null field but hides the password.
 */
package co.melnoria.components.e57pvz.io;

import co.melnoria.components.e57pvz.i18n.Messages;
import co.melnoria.e57.Precision;
import co.melnoria.e57.Scale;
import co.melnoria.e57.ScanType;
import co.melnoria.pvz.PointChoice;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

public abstract class Request {
	
	/**
	 * Which image type a run prefers; RunInfoProcessor prints COLOR as "color" and any other value
	 * as "black & white".
	 */
	public enum ImageTypePriority {
		
		COLOR,
		BLACK_WHITE;
		
		private ImageTypePriority() { }
	}
	
	/**
	 * Kind of request, which each subclass returns through getType.
	 */
	public enum Type {
		
		EXTERNAL,
		CMD_LINE;
		
		private Type() { }
	}
	
	protected Path input;
	
	/**
	 * Boxed so that null can mean no index is set; hasIndex and noIndex test exactly that.
	 */
	protected Integer index;
	
	/**
	 * Defaults for the enum-typed settings; the setters also accept null, and toString then leaves
	 * that field out.
	 */
	protected ScanType scanType = ScanType.CARTESIAN;
	
	protected Scale scale = Scale.CENTIMETER;
	
	protected Precision precision = Precision.HALF;
	
	/**
	 * All four processing switches start on, so a request must turn off each step it wants
	 * skipped.
	 */
	protected boolean applyRemoveBlack = true;
	
	protected boolean applyRemoveStripes = true;
	
	protected boolean applyReverse = true;
	
	protected boolean applyNorth = true;
	
	/**
	 * The north tolerances default to 0.07, 1 and 20; their setters store any float without a
	 * range check.
	 */
	protected float northDeltaXTolerance = 0.07f;
	
	protected float northDeltaZToleranceUp = 1f;
	
	protected float northDeltaZToleranceDown = 20f;
	
	protected PointChoice northPointChoice = PointChoice.maxy;
	
	/**
	 * The gamma defaults differ: 2.2 for black-and-white images and 1.0 for color images.
	 */
	protected double gammaCorrectionBlackAndWhite = 2.2;
	
	protected double gammaCorrectionColor = 1.0;
	
	protected ImageTypePriority imageTypePriority = ImageTypePriority.COLOR;
	
	/**
	 * Defaults to 50 and is stored as given; no setter clamps it.
	 */
	protected int imageCompressionQuality = 50;
	
	protected String username;
	
	/**
	 * Kept as a String; the char[] overload of setPassword builds one from the array, and toString
	 * prints *** instead of the value whenever it is set.
	 */
	protected String password;
	
	/**
	 * The overlaps and reverse flags stay null until set, so the Opt accessors let callers tell an
	 * unset value apart from a set 0 or false.
	 */
	protected Integer edgeOverlap;
	
	protected Integer middleOverlap;
	
	protected Boolean reverseX;
	
	protected Boolean reverseY;
	
	protected boolean verbose;
	
	/**
	 * A relative path '.', so by default output is resolved against the process's working
	 * directory whenever it is used.
	 */
	protected Path output = Paths.get(".");

	public Path getInput() {
		
		return this.input;
	}

	public void setInput(Path input) {
		
		this.input = input;
	}
	
	public Integer getIndex() {
		
		return this.index;
	}
	
	public void setIndex(Integer index) {
		
		this.index = index;
	}
	
	/**
	 * Same test as index != null; noIndex returns its exact negation.
	 */
	public boolean hasIndex() {
		
		if(this.index != null)
			
			return true;
		
		return false;
	}
	
	public boolean noIndex() {
		
		if(this.index == null)
			
			return true;
		
		return false;
	}
	
	public Path getOutput() {
		
		return this.output;
	}

	public void setOutput(Path output) {
		
		this.output = output;
	}
	
	public ScanType getScanType() {
		
		return this.scanType;
	}
	
	public void setScanType(ScanType scanType) {
		
		this.scanType = scanType;
	}

	public Scale getScale() {
		
		return this.scale;
	}

	public void setScale(Scale scale) {
		
		this.scale = scale;
	}

	public Precision getPrecision() {
		
		return this.precision;
	}

	public void setPrecision(Precision precision) {
		
		this.precision = precision;
	}

	public boolean isApplyRemoveBlack() {
		
		return applyRemoveBlack;
	}

	public void setApplyRemoveBlack(boolean applyRemoveBlack) {
		
		this.applyRemoveBlack = applyRemoveBlack;
	}

	public boolean isApplyRemoveStripes() {
		
		return this.applyRemoveStripes;
	}

	public void setApplyRemoveStripes(boolean applyRemoveStripes) {
		
		this.applyRemoveStripes = applyRemoveStripes;
	}

	public boolean isApplyReverse() {
		
		return this.applyReverse;
	}

	public void setApplyReverse(boolean applyReverse) {
		
		this.applyReverse = applyReverse;
	}

	public boolean isApplyNorth() {
		
		return this.applyNorth;
	}

	public void setApplyNorth(boolean applyNorth) {
		
		this.applyNorth = applyNorth;
	}

	public float getNorthDeltaXTolerance() {
		
		return this.northDeltaXTolerance;
	}

	public void setNorthDeltaXTolerance(float northDeltaXTolerance) {
		
		this.northDeltaXTolerance = northDeltaXTolerance;
	}

	public float getNorthDeltaZToleranceUp() {
		
		return this.northDeltaZToleranceUp;
	}

	public void setNorthDeltaZToleranceUp(float northDeltaZToleranceUp) {
		
		this.northDeltaZToleranceUp = northDeltaZToleranceUp;
	}

	public float getNorthDeltaZToleranceDown() {
		
		return this.northDeltaZToleranceDown;
	}

	public void setNorthDeltaZToleranceDown(float northDeltaZToleranceDown) {
		
		this.northDeltaZToleranceDown = northDeltaZToleranceDown;
	}
	
	public PointChoice getNorthPointChoice() {
		
		return this.northPointChoice;
	}
	
	public void setNorthPointChoice(PointChoice northPointChoice) {
		
		this.northPointChoice = northPointChoice;
	}

	public double getGammaCorrectionBlackAndWhite() {
		
		return this.gammaCorrectionBlackAndWhite;
	}

	public void setGammaCorrectionBlackAndWhite(double gammaCorrectionBlackAndWhite) {
		
		this.gammaCorrectionBlackAndWhite = gammaCorrectionBlackAndWhite;
	}

	public double getGammaCorrectionColor() {
		
		return this.gammaCorrectionColor;
	}

	public void setGammaCorrectionColor(double gammaCorrectionColor) {
		
		this.gammaCorrectionColor = gammaCorrectionColor;
	}

	public ImageTypePriority getImageTypePriority() {
		
		return this.imageTypePriority;
	}

	public void setImageTypePriority(ImageTypePriority imageTypePriority) {
		
		this.imageTypePriority = imageTypePriority;
	}

	public int getImageCompressionQuality() {
		
		return this.imageCompressionQuality;
	}

	public void setImageCompressionQuality(int imageCompressionQuality) {
		
		this.imageCompressionQuality = imageCompressionQuality;
	}
	
	public String getUsername() {
		
		return username;
	}
	
	public void setUsername(String username) {
		
		this.username = username;
	}
	
	public String getPassword() {
		
		return password;
	}
	
	public void setPassword(String password) {
		
		this.password = password;
	}
	
	/**
	 * new String copies the characters, so later changes to the array do not reach the stored
	 * password.
	 */
	public void setPassword(char[] password) {
		
		this.password = new String(password);
	}
	
	public Integer getEdgeOverlap() {
		
		return edgeOverlap;
	}
	
	/**
	 * Like middleOverlapOpt, reverseXOpt and reverseYOpt, this wraps the nullable field, so an
	 * unset value comes back as Optional.empty().
	 */
	public Optional<Integer> edgeOverlapOpt() {
		
		return Optional.ofNullable(edgeOverlap);
	}
	
	public void setEdgeOverlap(Integer edgeOverlap) {
		
		this.edgeOverlap = edgeOverlap;
	}
	
	public Integer getMiddleOverlap() {
		
		return middleOverlap;
	}
	
	public Optional<Integer> middleOverlapOpt() {
		
		return Optional.ofNullable(middleOverlap);
	}

	public void setMiddleOverlap(Integer middleOverlap) {
		
		this.middleOverlap = middleOverlap;
	}
	
	public Boolean getReverseX() {
		
		return reverseX;
	}
	
	public Optional<Boolean> reverseXOpt() {
		
		return Optional.ofNullable(reverseX);
	}
	
	public void setReverseX(Boolean reverseX) {
		
		this.reverseX = reverseX;
	}
	
	public Boolean getReverseY() {
		
		return reverseY;
	}
	
	public Optional<Boolean> reverseYOpt() {
		
		return Optional.ofNullable(reverseY);
	}
	
	public void setReverseY(Boolean reverseY) {
		
		this.reverseY = reverseY;
	}
	
	public boolean isVerbose() {
		
		return verbose;
	}
	
	public void setVerbose(boolean verbose) {
		
		this.verbose = verbose;
	}
	
	/**
	 * Subclasses decide what counts as credentials; in this class only toString reads username and
	 * password.
	 */
	public abstract boolean hasCredentials();
	
	public abstract void eraseCredentials();

	public abstract Type getType();
	
	/**
	 * Does nothing when output is already a directory. When output is missing, it creates it along
	 * with any missing parents. When output exists but is not a directory, for example a regular
	 * file of that name, it throws an IOException whose message holds the absolute path.
	 */
	public void ensureOutputPath() throws IOException {
		
		if(!Files.isDirectory(output)) {
	
			// Files.notExists is false both for an existing non-directory and when existence
			// cannot be determined, so both cases end in the throw.
			if(Files.notExists(output))
				
				Files.createDirectories(output);
				
			else
	
				throw new IOException(Messages.getMessage("io.ensure_output_dir.error", absolutePath(output)));
		}
	}
	
	/**
	 * Resolves a relative path against the working directory; here it puts the full path into the
	 * error message.
	 */
	public String absolutePath(Path path) {
		
		return path.toAbsolutePath().toString();
	}
	
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		
		// Each nullable field is appended only when non-null, and each is followed by ", ". With
		// no input, index, username or overlaps set, the text starts "Request [scanType=...". The
		// primitive fields are always printed, and output, when set, closes the list without a
		// trailing comma.
		builder.append("Request [")
				.append(input != null ? "input=" + input + ", " : "")
				.append(index != null ? "index=" + index + ", " : "")
				.append(scanType != null ? "scanType=" + scanType + ", " : "")
				.append(scale != null ? "scale=" + scale + ", " : "")
				.append(precision != null ? "precision=" + precision + ", " : "")
				.append("applyRemoveBlack=" + applyRemoveBlack + ", ")
				.append("applyRemoveStripes=" + applyRemoveStripes + ", ")
				.append("applyReverse=" + applyReverse + ", ")
				.append("applyNorth=" + applyNorth + ", ")
				.append("northDeltaXTolerance=" + northDeltaXTolerance + ", ")
				.append("northDeltaZToleranceUp=" + northDeltaZToleranceUp + ", ")
				.append("northDeltaZToleranceDown=" + northDeltaZToleranceDown + ", ")
				.append(northPointChoice != null ? "northPointChoice=" + northPointChoice + ", " : "")
				.append("gammaCorrectionBlackAndWhite=" + gammaCorrectionBlackAndWhite + ", ")
				.append("gammaCorrectionColor=" + gammaCorrectionColor + ", ")
				.append(imageTypePriority != null ? "imageTypePriority=" + imageTypePriority + ", " : "")
				.append("imageCompressionQuality=" + imageCompressionQuality + ", ")
				.append(username != null ? "username=" + username + ", " : "")
				.append(password != null ? "password=***, " : "")
				.append(edgeOverlap != null ? "edgeOverlap=" + edgeOverlap + ", " : "")
				.append(middleOverlap != null ? "middleOverlap=" + middleOverlap + ", " : "")
				.append(reverseX != null ? "reverseX=" + reverseX + ", " : "")
				.append(reverseY != null ? "reverseY=" + reverseY + ", " : "")
				.append("verbose=" + verbose + ", ")
				.append(output != null ? "output=" + output : "")
				.append("]");
		
		return builder.toString();
	}
}
