/**
 * Mutable record of one particle's coordinates, deltas, velocities, remaining life and bounce
 * flag.
 */
public final class Particle {
    int x;
    int y;
    int dx;
    int dy;
    int vx;
    int vy;
    int life;
    boolean bounced;
}
