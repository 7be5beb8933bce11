/*
 * Builds the command-line interface with Apache Commons CLI. The constructor registers Option
 * objects in an insertion-ordered map, copies every map value into the Options used by parse, and
 * sets up a HelpFormatter. Which options exist depends on ADVANCED, read once when the class
 * loads. printHelp assembles its own smaller Options from chosen map entries, so stdin, stdout, g,
 * t, r, v and o can be parsed but are never listed in the help text.
 */
package co.melnoria.components.e57pvz.io;

import static co.melnoria.components.e57pvz.i18n.Messages.getMessage;

import co.melnoria.e57.io.PathResolver;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class OptionsHandler {

    /**
     * Taken from the PathResolver "advanced" setting, and false when that is absent; the cast
     * expects a Boolean there. The constructor and printHelp both read it, and printHelp finds the
     * advanced entries only if this was true when the constructor ran.
     */
    public static boolean ADVANCED = (Boolean) PathResolver.get("advanced").orElse(Boolean.FALSE);

    /**
     * Option names are used exactly as given, so these two are typed as -stdin and -stdout.
     */
    public final static String OPT_REQUEST_STREAM = "stdin";
    public final static String OPT_RESPONSE_STREAM = "stdout";

    /**
     * Plain constants are names passed to Option.builder; a _LONG constant becomes a long form
     * only where the constructor passes it to longOpt, e.g. -v and --verbose.
     */
    public final static String OPT_HELP = "h";
    public final static String OPT_HELP_LONG = "help";

    public final static String OPT_INDEX = "i";
    public final static String OPT_INDEX_LONG = "index";
    public final static String OPT_OUTPUT = "d";
    public final static String OPT_OUTPUT_LONG = "dir";
    public final static String OPT_SPHERICAL = "s";
    public final static String OPT_SPHERICAL_LONG = "spherical";
    public final static String OPT_MILLI = "m";
    public final static String OPT_MILLI_LONG = "millim";
    public final static String OPT_FLOAT = "f";
    public final static String OPT_FLOAT_LONG = "float";
    public final static String OPT_NO_APPLY_REVERSE_LONG = "noapplyreverse";
    public final static String OPT_NO_APPLY_NORTH_LONG = "noapplynorth";
    public final static String OPT_NO_APPLY_REMOVE_BLACK_LONG = "noapplyremoveblack";
    public final static String OPT_NO_APPLY_REMOVE_STRIPES_LONG = "noapplyremovestripes";
    public final static String OPT_ORIGINAL = "o";
    public final static String OPT_ORIGINAL_LONG = "original";

    /**
     * These advanced settings have no short name and are built with Option.builder() plus longOpt,
     * so they are typed as --ntx, --ntzu and --np.
     */
    public final static String OPT_NORTH_DELTA_X_TOLERANCE_LONG = "ntx";
    public final static String OPT_NORTH_DELTA_Z_TOLERANCE_UP_LONG = "ntzu";
    /**
     * Unlike the other north settings, the downward tolerance has the short name g and is
     * registered in every mode, not only when ADVANCED is set.
     */
    public final static String OPT_NORTH_DELTA_Z_TOLERANCE_DOWN = "g";
    public final static String OPT_NORTH_DELTA_Z_TOLERANCE_DOWN_LONG = "ntzg";
    public final static String OPT_NORTH_POINT_CHOICE_LONG = "np";

    /**
     * Gamma, quality, trim and reverse each take a value after the option, e.g. -q followed by its
     * value; the black-and-white priority option b takes none.
     */
    public final static String OPT_GAMMA_BW = "w";
    public final static String OPT_GAMMA_BW_LONG = "gbw";
    public final static String OPT_GAMMA_C = "c";
    public final static String OPT_GAMMA_C_LONG = "gc";
    public final static String OPT_IMAGE_TYPE_PRIORITY_BW = "b";
    public final static String OPT_IMAGE_TYPE_PRIORITY_BW_LONG = "bw";
    public final static String OPT_IMAGE_COMPRESSION_QUALITY = "q";
    public final static String OPT_IMAGE_COMPRESSION_QUALITY_LONG = "quality";
    public final static String OPT_OVERLAP = "t";
    public final static String OPT_OVERLAP_LONG = "trim";
    public final static String OPT_REVERSE = "r";
    public final static String OPT_REVERSE_LONG = "reverse";
    public final static String OPT_USERNAME = "u";
    public final static String OPT_VERBOSE = "v";
    public final static String OPT_VERBOSE_LONG = "verbose";

    /**
     * Keyed by short name, or by long name for options without one; insertion order decides the
     * order in which options reach the parse Options.
     */
    private final Map<String, Option> optionMap = new LinkedHashMap<>();

    private final Options options;
    /**
     * One parser instance serves every parse call on this handler.
     */
    private final CommandLineParser parser = new DefaultParser();
    /**
     * Configured once in the constructor and reused by every printHelp call.
     */
    private final HelpFormatter helper;

    /**
     * Descriptions and argument names come from getMessage while the constructor runs, so the help
     * text uses the messages available at that point.
     */
    public OptionsHandler() {
        // stdin / stdout
        optionMap.put(OPT_REQUEST_STREAM,
                Option.builder(OPT_REQUEST_STREAM)
                .argName("file").optionalArg(true).desc("json input file")
                .build());
        // printHelp lists neither stream option, but parse accepts both; the options from here
        // through verbose are registered in every mode. Options built with hasArg demand a value,
        // so "-d" as the last token fails with a ParseException, while h, b and v are bare flags.
        optionMap.put(OPT_RESPONSE_STREAM,
                Option.builder(OPT_RESPONSE_STREAM)
                .argName("file").optionalArg(true).desc("json response output file")
                .build());

        // h
        optionMap.put(OPT_HELP,
                Option.builder(OPT_HELP)
                .desc(getMessage("cmd.arg.help"))
                .build());
        // d
        optionMap.put(OPT_OUTPUT,
                Option.builder(OPT_OUTPUT)
                .hasArg().argName(getMessage("cmd.arg.output.name"))
                .desc(getMessage("cmd.arg.output"))
                .build());
        // g
        optionMap.put(OPT_NORTH_DELTA_Z_TOLERANCE_DOWN,
                Option.builder(OPT_NORTH_DELTA_Z_TOLERANCE_DOWN)
                .hasArg().argName(getMessage("cmd.arg.ndzg.name"))
                .desc(getMessage("cmd.arg.ndzg"))
                .build());
        // w
        optionMap.put(OPT_GAMMA_BW,
                Option.builder(OPT_GAMMA_BW)
                .hasArg().argName(getMessage("cmd.arg.gamma_bw.name"))
                .desc(getMessage("cmd.arg.gamma_bw"))
                .build());
        // c
        optionMap.put(OPT_GAMMA_C,
                Option.builder(OPT_GAMMA_C)
                .hasArg().argName(getMessage("cmd.arg.gamma_c.name"))
                .desc(getMessage("cmd.arg.gamma_c"))
                .build());
        // b
        optionMap.put(OPT_IMAGE_TYPE_PRIORITY_BW,
                Option.builder(OPT_IMAGE_TYPE_PRIORITY_BW)
                .desc(getMessage("cmd.arg.image.type.priority.bw"))
                .build());
        // q
        optionMap.put(OPT_IMAGE_COMPRESSION_QUALITY,
                Option.builder(OPT_IMAGE_COMPRESSION_QUALITY)
                .hasArg().argName(getMessage("cmd.arg.quality.name"))
                .desc(getMessage("cmd.arg.quality"))
                .build());
        // t
        optionMap.put(OPT_OVERLAP,
                Option.builder(OPT_OVERLAP)
                .hasArg().argName(getMessage("cmd.arg.overlap.name"))
                .desc(getMessage("cmd.arg.overlap"))
                .build());
        // r
        optionMap.put(OPT_REVERSE,
                Option.builder(OPT_REVERSE)
                .hasArg().argName(getMessage("cmd.arg.reverse.name"))
                .desc(getMessage("cmd.arg.reverse"))
                .build());
        // v
        optionMap.put(OPT_VERBOSE,
                Option.builder(OPT_VERBOSE)
                .longOpt(OPT_VERBOSE_LONG)
                .desc(getMessage("cmd.arg.verbose"))
                .build());

        // In advanced mode the index, north-finder, spherical, millimeter, float, no-apply and
        // username options are added and -o is left out; otherwise only -o is added. Parsing an
        // option from the set that was not added throws a ParseException for an unrecognized
        // option.
        if (ADVANCED) {
            // i
            optionMap.put(OPT_INDEX,
                    Option.builder(OPT_INDEX)
                    .longOpt(OPT_INDEX_LONG)
                    .hasArg().argName(getMessage("cmd.arg.index.name"))
                    .desc(getMessage("cmd.arg.index"))
                    .build());
            // ntx
            optionMap.put(OPT_NORTH_DELTA_X_TOLERANCE_LONG,
                    Option.builder()
                    .longOpt(OPT_NORTH_DELTA_X_TOLERANCE_LONG)
                    .hasArg().argName(getMessage("cmd.arg.ndx.name"))
                    .desc(getMessage("cmd.arg.ndx"))
                    .build());
            // ntzu
            optionMap.put(OPT_NORTH_DELTA_Z_TOLERANCE_UP_LONG,
                    Option.builder()
                    .longOpt(OPT_NORTH_DELTA_Z_TOLERANCE_UP_LONG)
                    .hasArg().argName(getMessage("cmd.arg.ndzu.name"))
                    .desc(getMessage("cmd.arg.ndzu"))
                    .build());
            // np
            optionMap.put(OPT_NORTH_POINT_CHOICE_LONG,
                    Option.builder()
                    .longOpt(OPT_NORTH_POINT_CHOICE_LONG)
                    .hasArg().argName(getMessage("cmd.arg.np.name"))
                    .desc(getMessage("cmd.arg.np"))
                    .build());
            // s
            optionMap.put(OPT_SPHERICAL,
                    Option.builder(OPT_SPHERICAL)
                    .longOpt(OPT_SPHERICAL_LONG)
                    .desc(getMessage("cmd.arg.spherical"))
                    .build());
            // m
            optionMap.put(OPT_MILLI,
                    Option.builder(OPT_MILLI)
                    .longOpt(OPT_MILLI_LONG)
                    .desc(getMessage("cmd.arg.millimeter"))
                    .build());
            // f
            optionMap.put(OPT_FLOAT,
                    Option.builder(OPT_FLOAT)
                    .longOpt(OPT_FLOAT_LONG)
                    .desc(getMessage("cmd.arg.float"))
                    .build());
            // noapplyreverse
            optionMap.put(OPT_NO_APPLY_REVERSE_LONG,
                    Option.builder()
                    .longOpt(OPT_NO_APPLY_REVERSE_LONG)
                    .desc(getMessage("cmd.arg.noapplyreverse"))
                    .build());
            // noapplynorth
            optionMap.put(OPT_NO_APPLY_NORTH_LONG,
                    Option.builder()
                    .longOpt(OPT_NO_APPLY_NORTH_LONG)
                    .desc(getMessage("cmd.arg.noapplynorth"))
                    .build());
            // noapplyremoveblack
            optionMap.put(OPT_NO_APPLY_REMOVE_BLACK_LONG,
                    Option.builder()
                    .longOpt(OPT_NO_APPLY_REMOVE_BLACK_LONG)
                    .desc(getMessage("cmd.arg.noapplyremoveblack"))
                    .build());
            // noapplyremovestripes
            optionMap.put(OPT_NO_APPLY_REMOVE_STRIPES_LONG,
                    Option.builder()
                    .longOpt(OPT_NO_APPLY_REMOVE_STRIPES_LONG)
                    .desc(getMessage("cmd.arg.noapplyremovestripes"))
                    .build());
            // u
            optionMap.put(OPT_USERNAME,
                    Option.builder(OPT_USERNAME)
                    .hasArg().argName(getMessage("cmd.arg.username"))
                    .desc(getMessage("cmd.arg.username"))
                    .build());
        } else {
            // o
            optionMap.put(OPT_ORIGINAL,
                    Option.builder(OPT_ORIGINAL)
                    .longOpt(OPT_ORIGINAL_LONG)
                    .desc(getMessage("cmd.arg.original"))
                    .build());
        }

        // Every registered option, including those printHelp omits, goes into the set used for
        // parsing.
        options = new Options();
        for (Option option: optionMap.values()) {
            options.addOption(option);
        }
        helper = new HelpFormatter();
        // Print options in the order they were added.
        helper.setOptionComparator(null);
        // Help lines wrap at 85 columns.
        helper.setWidth(85);
    }

    /**
     * Throws ParseException for unknown options or for a value-taking option given no value;
     * printHelp(ParseException) prints such an error followed by the help.
     */
    public CommandLine parse(String[] args) throws ParseException {
        return parser.parse (options, args);
    }

    /**
     * Builds a fresh Options on each call. The order of the addOption calls below is the order
     * shown: help, output, gamma color, gamma black-and-white, quality, then the advanced entries
     * when enabled, and the black-and-white priority flag last.
     */
    public void printHelp() {
        Options helpOptions = new Options();
        helpOptions.addOption(optionMap.get(OPT_HELP));
        helpOptions.addOption(optionMap.get(OPT_OUTPUT));
        helpOptions.addOption(optionMap.get(OPT_GAMMA_C));
        helpOptions.addOption(optionMap.get(OPT_GAMMA_BW));
        helpOptions.addOption(optionMap.get(OPT_IMAGE_COMPRESSION_QUALITY));
        if (ADVANCED) {
            helpOptions.addOption(optionMap.get(OPT_INDEX));
            helpOptions.addOption(optionMap.get(OPT_NORTH_DELTA_X_TOLERANCE_LONG));
            helpOptions.addOption(optionMap.get(OPT_NORTH_DELTA_Z_TOLERANCE_UP_LONG));
            helpOptions.addOption(optionMap.get(OPT_NORTH_POINT_CHOICE_LONG));
            helpOptions.addOption(optionMap.get(OPT_SPHERICAL));
            helpOptions.addOption(optionMap.get(OPT_MILLI));
            helpOptions.addOption(optionMap.get(OPT_FLOAT));
            helpOptions.addOption(optionMap.get(OPT_NO_APPLY_REVERSE_LONG));
            helpOptions.addOption(optionMap.get(OPT_NO_APPLY_NORTH_LONG));
            helpOptions.addOption(optionMap.get(OPT_NO_APPLY_REMOVE_BLACK_LONG));
            helpOptions.addOption(optionMap.get(OPT_NO_APPLY_REMOVE_STRIPES_LONG));
            helpOptions.addOption(optionMap.get(OPT_USERNAME));
        }
        helpOptions.addOption(optionMap.get(OPT_IMAGE_TYPE_PRIORITY_BW));
      // The header key gains an "_advanced" suffix in advanced mode, giving
      // "cmd.help.header_advanced"; the footer starts with a line separator so it begins on its
      // own line. Output goes to System.out.
      helper.printHelp(
          getMessage("cmd.help.syntax"),
          getMessage("cmd.help.header".concat(ADVANCED ? "_advanced" : "")),
          helpOptions,
          System.lineSeparator() +
          getMessage("cmd.help.footer"));
    }

    public void printHelp(ParseException exp) {
        // The error text goes to System.out, the same stream as the help, so both appear together.
        System.out.println (exp.getMessage());
        printHelp ();
    }

}
