/*
 * Finds a rectangular code region in a binarized image and resamples it into a bit grid. detect
 * drives the pipeline: WhiteRectangleDetector gives four rough corners, orderCorners and
 * rotateCorners reorder them by black/white transition counts, findAlignment replaces the fourth
 * corner with an estimate, refineCorners moves the points by small fractions of their edges, and
 * sampleGrid maps grid cells onto the result. Every geometric choice rests on countTransitions,
 * which reads the shared image field along a pixel line. The steps must run in that order, because
 * each one reads positions the previous one wrote.
 */
package app.scan.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;

import com.google.zxing.common.detector.WhiteRectangleDetector;

public final class QrDetector {

  /**
   * Binarized source read by countTransitions, isInImage and sampleGrid.
   */
  private final BitMatrix image;

  private final WhiteRectangleDetector finder;

  public QrDetector(BitMatrix image) throws NotFoundException {
    this.image = image;
    // Built in the constructor, so an image the library rejects fails here with NotFoundException
    // rather than in detect.
    finder = new WhiteRectangleDetector(image);
  }

  /**
   * Estimates a replacement for corners[3] by stepping from bottomRight in two directions, along
   * bottomLeft minus topRight and along topLeft minus topRight, each scaled by 1/(transitions+1).
   * Returns null only when neither candidate lies inside the image.
   */
  private ResultPoint findAlignment(ResultPoint[] corners) {
    ResultPoint topLeft = corners[0];
    ResultPoint topRight = corners[1];
    ResultPoint bottomLeft = corners[2];
    ResultPoint bottomRight = corners[3];

    int horizontalTransitions = countTransitions(topLeft, bottomRight);
    int verticalTransitions = countTransitions(topRight, bottomRight);

    // Each reference point lies 1/(4(n+1)+1) of the way along its edge; for example n = 9 gives 40
    // divisions, a point 1/41 of the way from topLeft to topRight.
    ResultPoint leftReference = pointAlongLine(topLeft, topRight, (verticalTransitions + 1) << 2);
    ResultPoint bottomReference = pointAlongLine(bottomLeft, topRight, (horizontalTransitions + 1) << 2);
    int rightToLeftTransitions = countTransitions(leftReference, bottomRight);
    int topToBottomTransitions = countTransitions(bottomReference, bottomRight);

    ResultPoint rightCandidate = new ResultPoint(
        bottomRight.getX() + (bottomLeft.getX() - topRight.getX()) / (rightToLeftTransitions + 1),
        bottomRight.getY() + (bottomLeft.getY() - topRight.getY()) / (rightToLeftTransitions + 1));

    ResultPoint topCandidate = new ResultPoint(
        bottomRight.getX() + (topLeft.getX() - topRight.getX()) / (topToBottomTransitions + 1),
        bottomRight.getY() + (topLeft.getY() - topRight.getY()) / (topToBottomTransitions + 1));

    // If only one candidate is inside the image, it wins without scoring.
    if (!isInImage(rightCandidate)) {
      if (isInImage(topCandidate)) {
        return topCandidate;
      }
      return null;
    }
    if (!isInImage(topCandidate)) {
      return rightCandidate;
    }

    // The candidate that crosses more black/white changes from the two reference points is kept; a
    // tie keeps topCandidate.
    int verticalScore = countTransitions(leftReference, rightCandidate) + countTransitions(bottomReference, rightCandidate);
    int horizontalScore = countTransitions(leftReference, topCandidate) + countTransitions(bottomReference, topCandidate);

    if (verticalScore > horizontalScore) {
      return rightCandidate;
    }
    return topCandidate;
  }

  /**
   * Rotates the points so the side with the fewest transitions, walking corners[0], [1], [3], [2]
   * and back, becomes ordered[1] to ordered[2]. The comparisons are strict, so a tie keeps the
   * earlier side. Example: side counts 12, 3, 9, 7 pick the second side and give [topLeft,
   * topRight, bottomRight, bottomLeft].
   */
  private ResultPoint[] orderCorners(ResultPoint[] corners) {
    ResultPoint topLeft = corners[0];
    ResultPoint topRight = corners[1];
    ResultPoint bottomRight = corners[3];
    ResultPoint bottomLeft = corners[2];

    int topLeftToTopRight = countTransitions(topLeft, topRight);
    int topRightToBottomRight = countTransitions(topRight, bottomRight);
    int bottomRightToBottomLeft = countTransitions(bottomRight, bottomLeft);
    int bottomLeftToTopLeft = countTransitions(bottomLeft, topLeft);
    // least holds the smallest count so far, so each later side must beat the best, not just its
    // predecessor.
    int least = topLeftToTopRight;
    ResultPoint[] ordered = new ResultPoint[4];
    ordered[0] = bottomLeft;
    ordered[1] = topLeft;
    ordered[2] = topRight;
    ordered[3] = bottomRight;

    if (topLeftToTopRight > topRightToBottomRight) {
      ordered[0] = topLeft;
      ordered[1] = topRight;
      ordered[2] = bottomRight;
      ordered[3] = bottomLeft;
      least = topRightToBottomRight;
    }
    if (least > bottomRightToBottomLeft) {
      ordered[0] = topRight;
      ordered[1] = bottomRight;
      ordered[2] = bottomLeft;
      ordered[3] = topLeft;
      least = bottomRightToBottomLeft;
    }
    if (least > bottomLeftToTopLeft) {
      ordered[0] = bottomRight;
      ordered[1] = bottomLeft;
      ordered[2] = topLeft;
      ordered[3] = topRight;
    }
    return ordered;
  }

  /**
   * Writes into the given array and returns it. It probes from points just inside each end of the
   * corners[1]–corners[2] line toward corners[0] and corners[3]. If the corners[0] probe sees
   * fewer transitions the order stays; otherwise it becomes [corners[1], corners[2], corners[3],
   * corners[0]].
   */
  private ResultPoint[] rotateCorners(ResultPoint[] corners) {
    ResultPoint topLeft = corners[0];
    ResultPoint topRight = corners[1];
    ResultPoint bottomLeft = corners[2];
    ResultPoint bottomRight = corners[3];
    // The corners[0]–corners[3] count sets the probe step to 4*(diagonal+1) divisions.
    int diagonal = countTransitions(topLeft, bottomRight);
    ResultPoint lineWithTopLeft = pointAlongLine(topRight, bottomLeft, (diagonal + 1) << 2);
    ResultPoint lineWithBottomRight = pointAlongLine(bottomLeft, topRight, (diagonal + 1) << 2);

    if (countTransitions(lineWithTopLeft, topLeft) < countTransitions(lineWithBottomRight, bottomRight)) {
      corners[0] = topLeft;
      corners[1] = topRight;
      corners[2] = bottomLeft;
      corners[3] = bottomRight;
    } else {
      corners[0] = topRight;
      corners[1] = bottomLeft;
      corners[2] = bottomRight;
      corners[3] = topLeft;
    }
    return corners;
  }

  /**
   * Moves a point one pixel away from the centre on each axis. A coordinate equal to the centre
   * moves +1, because only strictly smaller values move down. Example: (10,50) with centre (30,30)
   * becomes (9,51).
   */
  private static ResultPoint offsetFromCenter(ResultPoint point, float centerX, float centerY) {
    float x = point.getX();
    float y = point.getY();
    if (x < centerX) {
      x -= 1.0f;
    } else {
      x += 1.0f;
    }
    if (y < centerY) {
      y -= 1.0f;
    } else {
      y += 1.0f;
    }
    return new ResultPoint(x, y);
  }

  /**
   * Maps the centres of the corner cells of a dimensionX by dimensionY grid onto the four image
   * points, and GridSampler reads one bit per cell. The call pairs (0.5,0.5) with topLeft,
   * (dimensionX-0.5,0.5) with bottomRight, the far cell with bottomLeft and (0.5,dimensionY-0.5)
   * with topRight.
   */
  private static BitMatrix sampleGrid(BitMatrix image,
                                      ResultPoint topLeft,
                                      ResultPoint topRight,
                                      ResultPoint bottomLeft,
                                      ResultPoint bottomRight,
                                      int dimensionX, int dimensionY) throws NotFoundException {
    GridSampler sampler = GridSampler.getInstance();

    return sampler.sampleGrid(image,
                              dimensionX,
                              dimensionY,
                              0.5f,
                              0.5f,
                              dimensionX - 0.5f,
                              0.5f,
                              dimensionX - 0.5f,
                              dimensionY - 0.5f,
                              0.5f,
                              dimensionY - 0.5f,
                              topLeft.getX(),
                              topLeft.getY(),
                              bottomRight.getX(),
                              bottomRight.getY(),
                              bottomLeft.getX(),
                              bottomLeft.getY(),
                              topRight.getX(),
                              topRight.getY());
  }

  /**
   * Returns the point 1/(divisions+1) of the way from start to end; start (0,0), end (10,20) and
   * divisions 4 give (2,4). Every caller here passes at least 4.
   */
  private static ResultPoint pointAlongLine(ResultPoint start, ResultPoint end, int divisions) {
    float dx = end.getX() - start.getX();
    float step = (end.getY() - start.getY()) / (divisions + 1);
    float normalX = start.getX() + dx / (divisions + 1);
    float normalY = start.getY() + step;
    return new ResultPoint(normalX, normalY);
  }


  /**
   * Rounds the transition counts up to even sizes and nudges each corner one pixel outward. It
   * then builds each new point by stepping from a corner toward its horizontal neighbour and then
   * toward the opposite corner. The new array keeps the input's role order.
   */
  private ResultPoint[] refineCorners(ResultPoint[] corners) {
    ResultPoint topLeft = corners[0];
    ResultPoint topRight = corners[1];
    ResultPoint bottomLeft = corners[2];
    ResultPoint bottomRight = corners[3];

    int roughVDim = countTransitions(topLeft, bottomRight) + 1;
    int roughHDim = countTransitions(bottomLeft, bottomRight) + 1;

    ResultPoint shiftedTopLeft = pointAlongLine(topLeft, topRight, (roughHDim << 2));
    ResultPoint shiftedBottomLeft = pointAlongLine(bottomLeft, topRight, (roughVDim << 2));

    int hDim = countTransitions(shiftedBottomLeft, bottomRight) + 1;
    int vDim = countTransitions(shiftedTopLeft, bottomRight) + 1;
    // Odd sizes become even; 20 transitions give 21, which is bumped to 22.
    if ((vDim & 0x01) == 1) {
      vDim += 1;
    }
    if ((hDim & 0x01) == 1) {
      hDim += 1;
    }
    // The centre is the mean of the four corners and only decides the direction of each nudge.
    float centerX = (topLeft.getX() + topRight.getX() + bottomLeft.getX() + bottomRight.getX()) / 4.0f;
    float centerY = (topLeft.getY() + topRight.getY() + bottomLeft.getY() + bottomRight.getY()) / 4.0f;
    topLeft = offsetFromCenter(topLeft, centerX, centerY);
    topRight = offsetFromCenter(topRight, centerX, centerY);
    bottomLeft = offsetFromCenter(bottomLeft, centerX, centerY);
    bottomRight = offsetFromCenter(bottomRight, centerX, centerY);

    // With hDim 22 the first step is 88 divisions, 1/89 of the top edge.
    ResultPoint q1 = pointAlongLine(pointAlongLine(topLeft, topRight, hDim << 2), bottomRight, (vDim << 2));
    ResultPoint q2 = pointAlongLine(pointAlongLine(topRight, topLeft, hDim << 2), bottomLeft, (vDim << 2));
    ResultPoint q3 = pointAlongLine(pointAlongLine(bottomLeft, bottomRight, hDim << 2), topRight, (vDim << 2));
    ResultPoint q4 = pointAlongLine(pointAlongLine(bottomRight, bottomLeft, hDim << 2), topLeft, (vDim << 2));

    return new ResultPoint[]{ q1, q2, q3, q4 };
  }

  // Bresenham walk from start to end, counting black/white changes along the way
  private int countTransitions(ResultPoint start, ResultPoint end) {
    // Coordinates are truncated toward zero, so (3.9, 7.2) reads pixel (3,7).
    int startX = (int) start.getX();
    int startY = (int) start.getY();
    int endX = (int) end.getX();
    int endY = (int) end.getY();

    // For steep lines the axes are swapped so x advances one pixel per step; each image.get passes
    // (y, x) to undo the swap.
    final boolean steep = Math.abs(endY - startY) > Math.abs(endX - startX);
    if (steep) {
      int temp = startX;
      startX = startY;
      startY = temp;
      temp = endX;
      endX = endY;
      endY = temp;
    }

    int dx = Math.abs(endX - startX);
    int dy = Math.abs(endY - startY);

    int error = -dx / 2;
    int ystep = (startY < endY) ? 1 : -1;
    int xstep = (startX < endX) ? 1 : -1;
    int transitions = 0;

    // The first pixel seeds the colour, so the first loop comparison never counts a change.
    boolean isBlack = steep ? image.get(startY, startX) : image.get(startX, startY);
    // The loop stops before x reaches endX, so the end pixel is never read, and equal endpoints
    // give 0. Pixels white, black, black, white before the end give 2.
    for (int x = startX, y = startY; x != endX; x += xstep) {

      boolean isPixelBlack = steep ? image.get(y, x) : image.get(x, y);

      if (isPixelBlack != isBlack) {
        transitions++;
        isBlack = isPixelBlack;
      }

      error += dy;
      if (error > 0) {
        // Ends the walk early when y has already reached endY but the error term asks for another
        // step.
        if (y == endY) {
          break;
        }
        y += ystep;
        error -= dx;
      }
    }

    return transitions;
  }

  /**
   * Throws NotFoundException when the rectangle finder fails or when no fourth-corner estimate
   * fits in the image. The returned points are the refined ones, in topLeft, topRight, bottomLeft,
   * bottomRight order.
   */
  public DetectorResult detect() throws NotFoundException {

    ResultPoint[] corners = orderCorners(finder.detect());
    corners = rotateCorners(corners);
    corners[3] = findAlignment(corners);
    if (corners[3] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    corners = refineCorners(corners);

    ResultPoint topLeft = corners[0];
    ResultPoint topRight = corners[1];
    ResultPoint bottomLeft = corners[2];
    ResultPoint bottomRight = corners[3];

    // X is measured on the corners[0]–corners[3] line and Y on the corners[2]–corners[3] line.
    int dimensionX = countTransitions(topLeft, bottomRight) + 1;
    int dimensionY = countTransitions(bottomLeft, bottomRight) + 1;
    if ((dimensionX & 0x01) == 1) {
      dimensionX++;
    }
    if ((dimensionY & 0x01) == 1) {
      dimensionY++;
    }
    // Sizes within a 7:4 ratio of each other become square at the larger value, so 20 and 22 give
    // 22 by 22. 12 and 22 stay apart, because 22*4 = 88 is not below 12*7 = 84.
    if (dimensionX * 4 < dimensionY * 7 && dimensionY * 4 < dimensionX * 7) {
      dimensionX = Math.max(dimensionX, dimensionY);
      dimensionY = dimensionX;
    }

    BitMatrix bits = sampleGrid(image, topLeft, topRight, bottomLeft, bottomRight, dimensionX, dimensionY);

    return new DetectorResult(bits, new ResultPoint[]{ topLeft, topRight, bottomLeft, bottomRight });
  }

  /**
   * x may be 0 but y must be strictly positive, and both must be below the width and height.
   */
  private boolean isInImage(ResultPoint point) {
    return point.getX() >= 0 && point.getX() < image.getWidth() && point.getY() > 0 && point.getY() < image.getHeight();
  }

}
