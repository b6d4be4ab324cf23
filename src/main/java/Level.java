/**
 * Final class that only inherits LevelTable's shared constant arrays.
 */
public final class Level implements LevelTable {
}
