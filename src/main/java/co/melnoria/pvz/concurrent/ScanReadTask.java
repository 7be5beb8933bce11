/*
 * Reads one contiguous slice of point indexes from the owner's shared reader, maps each point with
 * the owner's IndexMapper and hands it to the consumer, logging progress at each tenth of the
 * slice. A positive status code from the reader aborts the slice with a RuntimeException, which
 * MultiThreadScanReader.readPoints collects from the task's future.
 */
package co.melnoria.pvz.concurrent;

import co.melnoria.components.e57pvz.Utils;
import co.melnoria.e57.reader.PointBuffer;
import co.melnoria.e57.structs.Point;

import java.util.function.Consumer;

    final class ScanReadTask implements Runnable {
        private MultiThreadScanReader owner;

        private PointBuffer pointBuffer;
        private Consumer<Point> consumer;
        private long start;
        private long end;
        private int total = 0;
        private int done = 0;
        private int progressStep;

        public ScanReadTask(MultiThreadScanReader owner,
                long start, long end,
                Consumer<Point> pointConsumer) {
            this.owner = owner;
            // Each task owns its buffer, so tasks share no per-point buffer; every point is read
            // into it before mapping.
            this.pointBuffer = new PointBuffer();
            this.start = start;
            this.end = end;
            // total is the range size: start 0 and end 250 give 250. Progress logs every
            // total / 10 points, and never when that is 0.
            this.total = (int) (end - start);
            this.progressStep = this.total / 10;
            this.consumer = pointConsumer;
        }

        @Override
        public final void run() {
            Point p;
            long readStart = System.currentTimeMillis();
            for (long index = this.start; index < this.end; index++) {
                this.done++;
                if (this.progressStep > 0 && this.done % this.progressStep == 0) {
                    owner.context.debug(MultiThreadScanReader.LOGGER, "mt.thread.read", 
                            Utils.percentage(
                                    this.total, this.done), done);
                }
                pointBuffer.setPointIndex(index);

                this.owner.reader.getPoint(pointBuffer);
                
                // A positive status code ends this task at the failing index; points already
                // passed on stay with the consumer.
                if (pointBuffer.getStatus().getCode() > 0) {
                    throw new RuntimeException(pointBuffer.getStatus().getMessage());
                }
                p = pointBuffer.getPoints();
                // mapPoint changes the point's column, row and empty flag in place and returns the
                // same object.
                consumer.accept(this.owner.indexMapper.mapPoint(p));
            }
            // The final log also gives the elapsed milliseconds for the whole slice.
            owner.context.debug(MultiThreadScanReader.LOGGER, "mt.thread.read.total", 
                    Utils.percentage(this.total, this.done),
                    done,
                    System.currentTimeMillis() - readStart);
        }
    }
