/*
 * Collects exceptions from several threads into one runtime exception whose message joins each
 * one's toString.
 */
package co.melnoria.pvz.concurrent.exception;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Gathers the failures of several threads, to throw them together.
 */
public class MultiThreadException extends RuntimeException {

    private final List<Exception> exceptions = new ArrayList<>();

    public MultiThreadException() {
    }

    public MultiThreadException(List<Exception> exceptions) {
        this.exceptions.addAll(exceptions);
    }

    public void addException(Exception exception) {
        exceptions.add(exception);
    }

    public List<Exception> getExceptions() {
        // Returns a copy, so changing the returned list does not change the gathered exceptions.
        return new ArrayList<>(exceptions);
    }

    public int getExceptionCount() {
        return exceptions.size();
    }

    @Override
    public String getMessage() {
        // Joins the exceptions with "; ", so two failures A and B give "A; B", and no failures
        // give an empty message.
        return exceptions.stream().map(Exception::toString).collect(Collectors.joining("; "));
    }
}
