/*
 * Holds the per-run state shared by the processor chain: the request, one E57Reader, the latest
 * search result, and lists of loaded E57 files and per-file errors. The file list doubles as a
 * cursor: next increments currentIndex and then returns the element at currentIndex minus one, so
 * currentElement works only after at least one next, and rewind restarts the walk. The lists are
 * created lazily and the public getters return copies, so other code changes them only through the
 * add methods. Logging through the adapter is enabled only for command-line requests.
 */
package co.melnoria.components.e57pvz;

import co.melnoria.components.e57pvz.data.E57File;
import co.melnoria.components.e57pvz.data.E57FileError;
import co.melnoria.components.e57pvz.data.LoggingContextAdapter;
import co.melnoria.components.e57pvz.io.Request;
import co.melnoria.e57.io.E57Searcher;
import co.melnoria.e57.io.InvalidScan;
import co.melnoria.e57.io.SearchResult;
import co.melnoria.e57.reader.E57Reader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * JE57Compressor context
 */

public class CompressorContext extends LoggingContextAdapter {
    protected Request request;
    protected SearchResult searchResult;
    protected E57Reader je57xreader;
    protected List<E57File> e57files;
    protected List<E57FileError> e57errors;

    /**
     * Counts the elements consumed: 0 before the first next and n after the nth.
     */
    protected int currentIndex = 0;

    public int size() {
        return e57files().size();
    }

    public int currentIndex() {
        return this.currentIndex;
    }

    public void rewind() {
        this.currentIndex = 0;
    }

    public boolean hasNext() {
        // True while fewer elements have been consumed than there are; with two files it holds at
        // indices 0 and 1 and is false at 2.
        return ((this.currentIndex + 1) <= e57files().size());
    }

    public E57File next() {
        if (currentIndex >= e57files().size()) throw new NoSuchElementException();
        currentIndex++;
        return currentElement();
    }

    public E57File currentElement() {
        // Valid only for indices 1 to size, which map to list positions 0 to size minus 1.
        if ((currentIndex > 0) && (currentIndex <= e57files().size())) {
            return e57files().get(currentIndex - 1);
        } else throw new NoSuchElementException();
    }

    public Request request() {
        return request;
    }

    public CompressorContext(Request request) {
        this.request = request;
        this.je57xreader = new E57Reader();
    }

    public void addE57File(E57File e57) {
        e57files().add(e57);
    }

    /**
     * Created on first use so callers never see a null list.
     */
    protected List<E57File> e57files() {
        if (e57files == null)
            e57files = new ArrayList<>();
        return e57files;
    }

    public void addE57FileError(E57File e57, Throwable err) {
        e57errors().add(new E57FileError(e57, err));
    }

    /**
     * If the report found some e57 files.
     * Use getE57Files to get the file list
     *
     * @return If hold some e57 files
     */
    public boolean hasE57Files() {
        return !e57files().isEmpty();
    }

    public List<E57File> getE57Files() {
        // Returns a copy, so changes to the result do not reach the context.
        return new ArrayList<>(e57files());
    }

    protected List<E57FileError> e57errors() {
        if (e57errors == null)
            e57errors = new ArrayList<>();
        return e57errors;
    }

    public boolean hasE57FileErrors() {
        return !e57errors().isEmpty();
    }

    public List<E57FileError> getE57FileErrors() {
        return new ArrayList<>(e57errors());
    }

    public boolean isCmdLine() {
        return request.getType().equals(Request.Type.CMD_LINE);
    }

    public boolean isExternal() {
        return request.getType().equals(Request.Type.EXTERNAL);
    }

    public String getInputPathString() {
        return request.absolutePath(request.getInput());
    }

    public E57Reader getJE57Xreader() {
        return je57xreader;
    }

    public Path getInput() {
        return request.getInput();
    }

    public void searchForE57Files() {
        // Replaces any earlier result with a fresh search of the input path.
        this.searchResult = new E57Searcher(je57xreader)
            .search(request.getInput());
   }

    public void searchInE57File() {
        // Searching inside a single file starts from an empty SearchResult that the searcher
        // fills.
        this.searchResult = new SearchResult();
        new E57Searcher(je57xreader)
            .searchInFile(this.searchResult, request.getInput());
    }

    public boolean hasSearchResult() {
        return (this.searchResult != null);
    }

    public Map<Path, List<InvalidScan>> getInvalidScanMap() {
        // Requires a prior search; groups the invalid scans by their file path, keeping encounter
        // order within each list.
        return searchResult.getInvalidScans().stream()
            .collect(Collectors.groupingBy(InvalidScan::getPath, Collectors.mapping(Function.identity(), Collectors.toList())));
    }

    public SearchResult searchResult() {
        return searchResult;
    }

    @Override
    protected boolean verbose() {
        return request.isVerbose();
    }

    @Override
    protected boolean uselog() {
        // Logging is enabled only for command-line requests.
        return isCmdLine();
    }

    @Override
    protected String logMessage(String msg) {
        // Messages pass through unchanged, with no prefix added.
        return "".concat(msg);
    }
}
