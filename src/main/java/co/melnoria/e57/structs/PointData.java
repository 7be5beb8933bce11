package co.melnoria.e57.structs;

/**
 * The point that the native get_point fills.
 */
public final class PointData extends Point {
}
