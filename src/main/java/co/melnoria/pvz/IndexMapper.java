package co.melnoria.pvz;

import co.melnoria.e57.structs.AnalysisResult;
import co.melnoria.e57.structs.Data3DSet;
import co.melnoria.e57.structs.Point;

/**
 * Calculates pixel index for a point in the 3D array based on shifts caused by
 * current parameters
 */
public class IndexMapper {
    
    private Data3DSet data;
    private AnalysisResult north;
    private IndexesContext indexes;
    private int columns;
    private int rows;
    private int middleColumn;
    private int middleOffset;
    private int firstColumn;
    private int wrapShift;
    private int skippedRows;
    
    /**
     * Bounds hold maximum indexes, so counts are maximum + 1, taken after cropping and half
     * offset.
     */
    public final int getColumnCount() {
        return this.columns + 1;
    }
    
    public final int getRowCount() {
        return this.rows + 1;
    }
    
    /**
     * Creates a mapper for the given scan data, analysis result and index
     * options
     */
    public IndexMapper(Data3DSet data, 
            AnalysisResult north, 
            IndexesContext indexes) {
        assert indexes != null;
        this.data = data;
        this.north = north;
        this.indexes = indexes;
        this.columns = (int) this.data.getIndexBounds().getColumnMaximum();
        this.rows = (int) this.data.getIndexBounds().getRowMaximum();
        // A column maximum of 9999 gives middleColumn 5000. Without a middle overlap, the folded
        // half starts there.
        this.middleColumn = (columns + 1) / 2;
        this.firstColumn = this.middleColumn;

        // With a null north, no cropping, folding or wrap shift is set up.
        if (this.north != null) {
            if (this.indexes.isBoundsCrop()) {
                // Rows skipped at both ends: firstRow 10, row maximum 999 and lastRow 980 give 10
                // + 19 = 29.
                this.skippedRows = this.north.getFirstRow() + 
                        ((int) this.data.getIndexBounds().getRowMaximum() - 
                                this.north.getLastRow());
                this.rows -= this.skippedRows;
            }
            // Both overlap widths are removed from the column maximum. With a middle overlap, the
            // folded half starts at its second range.
            if (this.indexes.isHalfOffset()) {
                this.columns = (int) (this.columns - 
                        this.north.getMiddleOverlap().getWidth() -
                        this.north.getEdgeOverlap().getWidth());
                if (this.north.getMiddleOverlap().isPresent()) {
                    this.firstColumn = (int) this.north.getMiddleOverlap().getSecondStart();
                    this.middleOffset = this.middleColumn - 
                            this.firstColumn;
                }
            }
            // Computed from the raw north column. With firstColumn 5000, north 6200 gives -1200;
            // north 1200 without half offset gives 3800.
            if (this.indexes.isWrapAround() && this.north.getNorthResult().isFound()) {
                if (this.north.getNorthResult().getColumn() >= 
                        this.firstColumn) {
                    this.wrapShift = 
                            (int) (-1 * (this.north.getNorthResult().getColumn() - 
                                    this.firstColumn));
                } else {
                    this.wrapShift = (int) ((!this.indexes.isHalfOffset() ? 
                            this.firstColumn : 
                            ((this.columns + 1) / 2)) - 
                                    this.north.getNorthResult().getColumn());
                }
            }
        }
    }

    
    
    /**
     * Take a point from the scan point cloud and either correct or null its
     * indexes
     * @param point Point to be mapped 
     * @return Point either corrected or with nulled indexes
     */
    public final Point mapPoint(Point point) {
        /**
         * Assume a point is not empty until we can be sure otherwise
         */
        boolean isEmpty = false;
        
        /**
         * Get point column index (x) and assume unfolded
         */
        int column = point.getColumn();
        // Column steps run in a fixed order: fold, then wrap shift, then reverse. Rows are handled
        // after columns are set.
        int mappedColumn = column;
        
        /**
         * Mark folded points that fall into the hole or the overlap as empty
         */
        if (this.indexes.isHalfOffset() && column >= this.firstColumn) {

            // Check if point falls above the hole
            if (this.north.getEdgeOverlap().isPresent() && 
                    this.north.getEdgeOverlap().contains(column)) {
                isEmpty = true;
            } else if (this.north.getMiddleOverlap().isPresent() && 
                    this.north.getMiddleOverlap().contains(column)) {
                // Check if point falls above the overlap
                isEmpty = true;
            }
            
        }
        
        // Store whether the point is empty
        point.setEmpty(isEmpty);
        
        /**
         * Remap the columns of folded points
         */
        if (this.indexes.isHalfOffset() && column >= (this.firstColumn)) {
            
            /**
             * If beyond the hole fix gap
             */ 
            if (this.north.getEdgeOverlap().isPresent() && this.north.getEdgeOverlap()
                    .contains(column)) {
                // Edge-overlap columns move back by the gap between the ranges: firstStart 0,
                // secondStart 9900 and column 9950 map to 50.
                mappedColumn = (int) (this.north.getEdgeOverlap().getFirstStart() +
                        (column - this.north.getEdgeOverlap().getSecondStart()));
            } else if (this.north.getMiddleOverlap().isPresent()) {
                if (!this.north.getMiddleOverlap().contains(column)) {
                    // Folded columns outside the middle overlap lose only its width.
                    mappedColumn = (int) (column - this.north.getMiddleOverlap().getWidth());
                } else {
                    // If heading to overlap in the first half
                    if (this.middleOffset > 0 &&
                            column >= (this.firstColumn) &&
                            column <= this.middleColumn) {
                        // do nothing
                    } else {
                        mappedColumn = (int) (this.north.getMiddleOverlap().getFirstStart() +
                                (column - this.north.getMiddleOverlap().getSecondStart()));
                    }
                }
            }
            
        }
        
        
        if (this.indexes.isWrapAround() && this.north.getNorthResult().isFound()) {
            mappedColumn = mappedColumn + this.wrapShift;

            // Wraps by the column count: with columns 9999, -10 becomes 9990 and 10005 becomes
            // 5.
            if (mappedColumn < 0) {
                mappedColumn = (this.columns + 1) + mappedColumn;
            } else if (mappedColumn > this.columns) {
                mappedColumn = mappedColumn - (this.columns + 1);
            }
        }

        if (this.indexes.isReverse() && this.north.isReverseX()) {
            // Mirrors within 0..columns, after the wrap.
            mappedColumn = this.columns - mappedColumn;
        }

        point.setColumn(mappedColumn);
        
        int row = point.getRow();
        int mappedRow = row;
        
        /**
         * Rows outside the bounds get an invalid index
         */
        if (this.indexes.isBoundsCrop()) {
            
            if (this.north.getFirstRow() <= row && 
                    row <= this.north.getLastRow()) {
                mappedRow = row - this.north.getFirstRow();
            } else {
                // Rows outside firstRow..lastRow get this negative value and skip the Y reverse.
                mappedRow = -99999;
                point.setRow(mappedRow);
                return point;
            }
        }
        
        /**
         * Reversed Y coordinate
         */
        if (this.indexes.isReverse() && this.north.isReverseY()) {
            mappedRow = this.rows - mappedRow;
        }
        
        point.setRow(mappedRow);
        
        return point;
    }
}
