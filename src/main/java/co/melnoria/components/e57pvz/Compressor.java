/*
 * Runs one E57 compression session. It parses the arguments and builds a Request, either from
 * command-line options or from a JSON document read from a file or from standard input. It then
 * passes one shared CompressorContext through a fixed chain of processors, and after that through
 * post-processors that fill the Response. Processors run in registration order, and a throwable
 * from one stops the chain; post-processors still run, inside a finally block, and receive that
 * throwable. The Response is then either logged for command-line requests or written as JSON to
 * the stdout option target, and its code becomes the process exit status.
 */
package co.melnoria.components.e57pvz;

import co.melnoria.components.auth.AuthUtils;
import co.melnoria.components.e57pvz.i18n.Messages;
import co.melnoria.components.e57pvz.io.CmdLineRequest;
import co.melnoria.components.e57pvz.io.ExternalRequest;
import co.melnoria.components.e57pvz.io.MultiOptionValueParser;
import co.melnoria.components.e57pvz.io.OptionsHandler;
import co.melnoria.components.e57pvz.io.Request;
import co.melnoria.components.e57pvz.io.Response;
import co.melnoria.components.e57pvz.processor.E57FileProcessor;
import co.melnoria.components.e57pvz.processor.FinalizePostProcessor;
import co.melnoria.components.e57pvz.processor.LicenseProcessor;
import co.melnoria.components.e57pvz.processor.LoadE57FileProcessor;
import co.melnoria.components.e57pvz.processor.PostProcessor;
import co.melnoria.components.e57pvz.processor.Processor;
import co.melnoria.components.e57pvz.processor.ReportInvalidScanProcessor;
import co.melnoria.components.e57pvz.processor.RunInfoProcessor;
import co.melnoria.components.e57pvz.processor.ScanHunterProcessor;
import co.melnoria.components.metadata.FileIo;
import co.melnoria.e57.Precision;
import co.melnoria.e57.Scale;
import co.melnoria.e57.ScanType;
import co.melnoria.pvz.PointChoice;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Available instance for the java processors.
 * Implement and register a java processor to this module to extend its capability.
 */

public class Compressor {
    private final static Logger logger = LoggerFactory.getLogger(Compressor.class);

    /**
     * Each processor receives the same CompressorContext in list order, so an entry can use what
     * earlier entries stored in it; a throwable from one entry skips all later entries.
     */
    protected List<Processor> processors = new ArrayList<>();
    /**
     * Run after the processor chain whether or not it threw, to turn the context and any throwable
     * into the Response.
     */
    protected List<PostProcessor> postProcessors = new ArrayList<>();
    final OptionsHandler optionsHandler;
    /**
     * Shared by JSON request reading, JSON response writing and the license processor, so its
     * configuration affects all three.
     */
    final ObjectMapper mapper;
    /**
     * One Response per run; launch passes its code to System.exit.
     */
    final Response response = new Response();

    // mutables
    Request request = null;

    /**
     * Compressor setup
     */
    public Compressor() {
        optionsHandler = new OptionsHandler();
        // The mapper must be built before the processors are registered because LicenseProcessor
        // takes it as a constructor argument.
        mapper = configureMapper();
        // Registration order is execution order in start.
        processors.add(new LicenseProcessor(mapper));
        processors.add(new ScanHunterProcessor());
        processors.add(new ReportInvalidScanProcessor());
        processors.add(new LoadE57FileProcessor());
        processors.add(new RunInfoProcessor());
        processors.add(new E57FileProcessor());
        postProcessors.add(new FinalizePostProcessor());
    }

    public static void main(String[] args) {
        // launch always ends in System.exit, so main does not return normally.
        new Compressor().launch(args);
    }

    /**
     * Launchs E57 compression session
     * @param args Command line arguments
     */
    private void launch(String[] args) {
        CommandLine cmd = null;
        try {
            cmd = optionsHandler.parse(args);
        } catch (ParseException e) {
            // Unparsable arguments print help with the error and exit with status 1 before any
            // request is built.
            optionsHandler.printHelp(e);
            System.exit(1);
        }

        try {
            // A ParseException reaching here can only come from option validation in
            // resolveRequest; help is printed and the process still exits with whatever code the
            // response holds, since no response output was produced.
            start(cmd);
        } catch (ParseException e) {
            optionsHandler.printHelp();
        }

        // The exit status is the response code, e.g. 12 when request resolution failed with a
        // non-parse error, or 16 when the JSON response could not be written.
        System.exit(response.getCode());
    }

    /**
     * Compressor transformation process
     * @param cmd CommandLine options
     * @throws ParseException Command line parsing error
     */
    private void start(CommandLine cmd) throws ParseException {
        // Elapsed time covers request resolution, processors and post-processors, but not response
        // output.
        long start = System.currentTimeMillis();
        Throwable t = null;

        // Resolve input/output, options          
        try {
            resolveRequest(cmd);
        } catch (Throwable tr) {
            // Parse errors are logged and rethrown so launch prints help; any other throwable,
            // such as an IOException while reading a JSON request, is kept and turned into code 12
            // without running the processors.
            if (tr instanceof ParseException) {
                logger.error(tr.getMessage());
                throw ((ParseException)tr);
            } else {
                t = tr;
            }
        }

        // Run processors
        if (t != null) {
            // Post-processors are skipped on this path, so the message is set directly from the
            // throwable.
            response.setCode(12);
            response.setMessage(AuthUtils.describe(t));
        } else {
            // A fresh context per run wraps the resolved request and carries state between
            // processors.
            CompressorContext context = new CompressorContext(request);
            try {
                for (Processor p : processors) {
                    p.process(context);
                }
            } catch (Throwable e) {
                // Catching Throwable keeps errors and runtime exceptions from escaping before the
                // post-processors run.
                t = e;
            } finally {
                // process the response
                for (PostProcessor p : postProcessors) {
                    // Each post-processor gets the throwable, or null on success, together with
                    // the response it fills.
                    p.process(context, response, t);
                }
            }
        }

        response.setElapsed(System.currentTimeMillis() - start);

        // Logging
        // or Output JSON
        resolveResponse(cmd);
    }

    /**
     * Resolves the program request, ie. program arguments
     * @param cmd The command line
     * @throws ParseException If the program arguments cannot be resolved
     */
    private void resolveRequest(CommandLine cmd) throws IOException, ParseException {
        // The version is printed first, even before help.
        Utils.printVersion();

        // print help on request
        if (cmd.hasOption("h")) {
            optionsHandler.printHelp();
            // Help exits at once with status 0, so no request or response is produced.
            System.exit(0);
            return;
        }

        // input and output
        if (cmd.hasOption(OptionsHandler.OPT_REQUEST_STREAM)) {
            // A JSON request, named as Request's properties, from the -stdin file or standard input
            request = new ExternalRequest();
            // When the option has no value the JSON is read from standard input;
            // try-with-resources closes whichever stream was opened.
            String file = cmd.getOptionValue(OptionsHandler.OPT_REQUEST_STREAM);
            try (InputStream in = file == null ? System.in : Files.newInputStream(Paths.get(file))) {
                // Deserialization updates the existing ExternalRequest in place, so properties
                // absent from the JSON keep the object's defaults.
                mapper.readerForUpdating(request).readValue(in);
            }
        } else {
            request = new CmdLineRequest();
            // At most one positional argument, the input path, is allowed; none gives an empty
            // path, which resolves against the working directory, and more than one is a parse
            // error.
            if (cmd.getArgs().length == 0) {
                request.setInput(Paths.get(""));
            } else if (cmd.getArgs().length == 1) {
                request.setInput(Paths.get(cmd.getArgs()[0]));
            } else {
                throw new ParseException(Messages.getMessage("cmd.parser.arg_overflow"));
            }

            // Output is the absolute -d value, else the input itself when it is a directory, else
            // the parent of the absolute input file; e.g. input scans/a.e57 without -d gives the
            // absolute scans directory.
            request.setOutput(cmd.hasOption("d") ? Paths.get(cmd.getOptionValue("d")).toAbsolutePath() : (Files.isDirectory(request.getInput())) ? request.getInput() : request.getInput().toAbsolutePath().getParent());
        }

        // options
        if (cmd.hasOption("g")) {
            // The options below run after either branch, so they override values from a JSON
            // request as well.
            String opt = cmd.getOptionValue("g");
            try {
                // -g sets only the downward Z tolerance; the upward Z and the X tolerances are
                // advanced options.
                request.setNorthDeltaZToleranceDown(Float.parseFloat(opt));
            } catch (NumberFormatException e) {
                throw new ParseException(Messages.getMessage("cmd.parser.north_delta_tolerance.format_error", opt));
            }
        }
        if (cmd.hasOption("w")) {
            String opt = cmd.getOptionValue("w");
            try {
                request.setGammaCorrectionBlackAndWhite(Double.parseDouble(opt));
            } catch (NumberFormatException e) {
                throw new ParseException(Messages.getMessage("cmd.parser.gamma.format_error", opt));
            }
        }
        if (cmd.hasOption("c")) {
            String opt = cmd.getOptionValue("c");
            try {
                request.setGammaCorrectionColor(Double.parseDouble(opt));
            } catch (NumberFormatException e) {
                throw new ParseException(Messages.getMessage("cmd.parser.gamma.format_error", opt));
            }
        }
        if (cmd.hasOption("b")) {
            request.setImageTypePriority(Request.ImageTypePriority.BLACK_WHITE);
        }
        if (cmd.hasOption("q")) {
            String opt = cmd.getOptionValue("q");
            try {
                // An out-of-range value is rethrown as NumberFormatException, so one catch reports
                // the same quality error for bad text and for values outside 0 to 100, e.g. 101.
                request.setImageCompressionQuality(Integer.parseInt(opt));
                if ((request.getImageCompressionQuality() < 0) || (request.getImageCompressionQuality() > 100)) {
                    throw new NumberFormatException(opt);
                }
            } catch (NumberFormatException e) {
                throw new ParseException(Messages.getMessage("cmd.parser.quality.format_error", opt));
            }
        }

        // One parser instance is used for both the -t and the -r values.
        MultiOptionValueParser mop = new MultiOptionValueParser();

        if (cmd.hasOption("t")) {
            String opt = cmd.getOptionValue("t");
            try {
                mop.parse(opt);
                // The first value is the edge overlap and the second the middle overlap;
                // NumberFormatException extends IllegalArgumentException, so numeric failures are
                // caught here too.
                request.setEdgeOverlap(mop.getInteger(0));
                request.setMiddleOverlap(mop.getInteger(1));
            } catch (IllegalArgumentException e) {
                throw new ParseException(Messages.getMessage("cmd.parser.overlap.format_error", opt));
            }
        }
        if (cmd.hasOption("r")) {
            String opt = cmd.getOptionValue("r");
            try {
                mop.parse(opt);
                // The first value is the Y reversal flag and the second the X reversal flag.
                request.setReverseY(mop.getBoolean(0));
                request.setReverseX(mop.getBoolean(1));
            } catch (IllegalArgumentException e) {
                throw new ParseException(Messages.getMessage("cmd.parser.overlap.format_error", opt));
            }
        }

        // A static flag in OptionsHandler selects either the advanced options or the single -o
        // switch.
        if (OptionsHandler.ADVANCED) {
            {
                if (cmd.hasOption("i")) {
                    String opt = cmd.getOptionValue("i");
                    try {
                        request.setIndex(Integer.parseInt(opt));
                    } catch (NumberFormatException e) {
                        throw new ParseException(Messages.getMessage("cmd.parser.scan_index.format_error", opt));
                    }
                    // A scan index needs a single E57 file as input; this is checked after the
                    // number is parsed, so a malformed number is reported first.
                    if (Files.isDirectory(request.getInput())) {
                        throw new ParseException(Messages.getMessage("cmd.parser.scan_index.e57_only"));
                    }
                }
                if (cmd.hasOption("ntx")) {
                    String opt = cmd.getOptionValue("ntx");
                    try {
                        request.setNorthDeltaXTolerance(Float.parseFloat(opt));
                    } catch (NumberFormatException e) {
                        throw new ParseException(Messages.getMessage("cmd.parser.north_delta_tolerance.format_error", opt));
                    }
                }
                if (cmd.hasOption("ntzu")) {
                    String opt = cmd.getOptionValue("ntzu");
                    try {
                        request.setNorthDeltaZToleranceUp(Float.parseFloat(opt));
                    } catch (NumberFormatException e) {
                        throw new ParseException(Messages.getMessage("cmd.parser.north_delta_tolerance.format_error", opt));
                    }
                }
                if (cmd.hasOption("np")) {
                    String opt = cmd.getOptionValue("np");
                    // An unknown point-choice name is a parse error rather than a fallback to a
                    // default.
                    Optional<PointChoice> choice = PointChoice.findByName(opt);
                    if (choice.isPresent()) {
                        request.setNorthPointChoice(choice.get());
                    } else {
                        throw new ParseException(Messages.getMessage("cmd.parser.north_pointer.format_error", opt));
                    }
                }
                if (cmd.hasOption("s")) {
                    request.setScanType(ScanType.SPHERICAL_RANGE);
                }
                if (cmd.hasOption("m")) {
                    request.setScale(Scale.MILLIMETER);
                }
                if (cmd.hasOption("f")) {
                    request.setPrecision(Precision.SINGLE);
                }

                // Apply options
                if (cmd.hasOption("noapplyreverse")) {
                    request.setApplyReverse(false);
                }
                if (cmd.hasOption("noapplynorth")) {
                    request.setApplyNorth(false);
                }
                if (cmd.hasOption("noapplyremoveblack")) {
                    request.setApplyRemoveBlack(false);
                }
                if (cmd.hasOption("noapplyremovestripes")) {
                    request.setApplyRemoveStripes(false);
                }
                if (cmd.hasOption("u")) {
                    // The username comes from -u, while the password is always prompted for and is
                    // never taken from the arguments.
                    request.setUsername(cmd.getOptionValue("u"));
                    String promptLine = Messages.getMessage("cmd.parser.password.request", request.getUsername());
                    // without a console the password is read as a plain line
                    request.setPassword(System.console() != null
                       ? System.console().readPassword(promptLine)
                       : AuthUtils.promptLine(promptLine).toCharArray());
                }
            }
        } else {
            if (cmd.hasOption("o")) {
                request.setApplyReverse(false);
                request.setApplyNorth(false);
                request.setApplyRemoveBlack(false);
                request.setApplyRemoveStripes(false);
            }
        }

        // Verbose is always set from -v, so a verbose value from a JSON request becomes false
        // unless -v is given.
        request.setVerbose(cmd.hasOption("v"));

        // Called last, after both the input and the output paths are settled.
        request.ensureOutputPath();
     }

    /**
     * Resolves the program response depending on the program arguments
     * @param cmd The command line
     */
    private void resolveResponse(CommandLine cmd) {
        switch (request.getType()) {
            case CMD_LINE :
                // Command-line requests log the message as a warning and the error as an error
                // only when the response is not yet consumed; every other request type gets the
                // JSON response instead.
                if (response.notConsumed()) {
                    if (response.getMessage() != null) {
                        logger.warn(response.getMessage());
                    }
                    if (response.getError() != null) {
                        logger.error(response.getError());
                    }
                }
                break;
            default:
                writeResponseStream(cmd);
        }
    }

    /**
     * Serialize the Response into JSON and writes it to an stream
     * @param cmd The command line being decoded
     */
    private void writeResponseStream(CommandLine cmd) {
        // The target comes from the stdout option value, which may be absent.
        try(OutputStream out = FileIo.openOutput(cmd.getOptionValue("stdout"))) {
                mapper.writeValue(out, response);
        } catch (Throwable e) {
                // The fallback JSON is assembled by hand, with the message escaped by Jackson's
                // JsonStringEncoder so the output stays valid JSON; a null message becomes the
                // text null through String.valueOf.
                System.out.println("{\"code\":16, \"message\": \"" + new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(e.getMessage()))) + "\"}");
                // Code 16 then becomes the exit status in launch.
                response.setCode(16);
        }
    }

    /**
     * Prepares the ObjectMapper to output the Response in JSON format
     * @return The ObjectMapper
     */
    private ObjectMapper configureMapper() {
        final ObjectMapper mapper = new ObjectMapper();
        // Register and discover available modules on classpath
        mapper.findAndRegisterModules();
        // Avoid Nulls
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Unknown properties in an external JSON request are ignored instead of failing
        // deserialization.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Dates are written as text instead of numeric timestamps.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false);

        return mapper;
    }
}
