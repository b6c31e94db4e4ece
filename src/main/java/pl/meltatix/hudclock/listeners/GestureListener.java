package pl.meltatix.hudclock.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Subclasses receive flings as one of four directions through onDirection.
 */
public abstract class GestureListener extends GestureDetector.SimpleOnGestureListener {

  public enum Direction {
    UP,
    DOWN,
    LEFT,
    RIGHT;

    /**
     * Gets the direction of the given angle.
     *
     * @param angle An angle from 0° to 360°
     * @return the direction of movement
     */
    public static Direction fromAngle(double angle) {
      // Half-open bounds: 135 is LEFT and 315 is RIGHT. Values outside [0, 360) also end up LEFT.
      if (inRange(angle, 45, 135)) {
        return UP;
      } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
        return RIGHT;
      } else if (inRange(angle, 225, 315)) {
        return DOWN;
      } else {
        return LEFT;
      }
    }

    /**
     * @param angle An angle
     * @param init  the initial bound
     * @param end   the final bound
     * @return returns true if the given angle is in interval [init, end).
     */
    private static boolean inRange(double angle, float init, float end) {
      return (angle >= init) && (angle < end);
    }
  }

  /**
   * Direction runs from start e1 to end e2, and velocities are ignored. The result of onDirection
   * becomes the return value of onFling.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return onDirection(getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()));
  }

  public abstract boolean onDirection(Direction direction);

  /**
   * @param firstPoint_X  x coordinate of first touch point
   * @param firstPoint_Y  y coordinate of first touch point
   * @param secondPoint_X x coordinate of second touch point
   * @param secondPoint_Y y coordinate of second touch point
   * @return the direction from first to second point
   */
  private Direction getDirection(float firstPoint_X, float firstPoint_Y, float secondPoint_X,
                                 float secondPoint_Y) {
    double angle = getAngle(firstPoint_X, firstPoint_Y, secondPoint_X, secondPoint_Y);
    return Direction.fromAngle(angle);
  }

  /**
   * @param firstPoint_X  x coordinate of first touch point
   * @param firstPoint_Y  y coordinate of first touch point
   * @param secondPoint_X x coordinate of second touch point
   * @param secondPoint_Y y coordinate of second touch point
   * @return the angle from first to second point
   */
  private double getAngle(float firstPoint_X, float firstPoint_Y, float secondPoint_X,
                          float secondPoint_Y) {
    double deltaX = secondPoint_X - firstPoint_X;
    // Screen y grows downward, so the subtraction is reversed to make an upward swipe positive.
    double deltaY = firstPoint_Y - secondPoint_Y;
    double radians = Math.atan2(deltaY, deltaX);

    // Maps the (-180°, 180°] range of atan2 to [0°, 360°). Straight up is (90 + 180) + 180 = 450,
    // and 450 % 360 = 90. No movement gives 0, so RIGHT.
    return ((radians + Math.PI) * 180 / Math.PI + 180) % 360;
  }
}
