/*
 * Presents several byte arrays as one ByteString without joining them first. For n segments,
 * directory entries 0 until n are running end offsets in the logical bytes, and entries n until 2n
 * are start positions inside each array. Byte access, comparison, hashing, digesting and writing
 * walk this directory segment by segment. The remaining overrides and toString use a flat
 * ByteString rebuilt on every access.
 */
package okio

import bytes.SegmentSearch
import java.security.MessageDigest
import kotlin.math.min

class SegmentedByteString(
  @Transient public val segments: Array<ByteArray>,
  @Transient public val directory: IntArray,
) : ByteString(ByteString.M.k()) {

  /**
   * This is a getter, so every use runs toByteArray again.
   */
  private val byteString: ByteString
    get() = ByteString(toByteArray())

  public override fun A(): ByteString = byteString.A()

  public override fun e(): String = byteString.e()

  public override fun o(): String = byteString.o()

  public fun toByteArray(): ByteArray {
    val result = ByteArray(size)
    var segmentOffset = 0
    val segmentsSize = segments.size
    for (s in 0..<segmentsSize) {
      // Segments of 3 bytes from position 2 and 4 bytes from position 0 give directory [3, 7, 2,
      // 0]. Segment 1 then has size 7 - 3 = 4 and is written at offset 3.
      val pos = directory[segmentsSize + s]
      val limit = directory[s]
      val segmentSize = limit - segmentOffset
      segments[s].copyInto(destination = result, destinationOffset = segmentOffset, startIndex = pos,
          endIndex = pos + segmentSize)
      segmentOffset += segmentSize
    }
    return result
  }

  public override fun p(): ByteArray = toByteArray()

  public override fun q(pos: Int): Byte {
    c_2.b(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
    val segment = SegmentSearch.segmentIndex(this, pos)
    // Converts pos to an array index by subtracting the segment's logical start and adding its
    // start position. With the directory above, pos 4 maps to index 4 - 3 + 0 = 1 of segment 1.
    val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
    val segmentPos = directory[segments.size + segment]
    return segments[segment][pos - segmentOffset + segmentPos]
  }

  public override fun m(): Int = directory[segments.size - 1]

  public override fun hashCode(): Int {
    // The hash is computed only when l() yields zero. It runs over the bytes in logical order as
    // 31 * h + b, starting from 1, and is passed to u().
    var result = l()
    if (result == 0) {
      result = 1
      var segmentOffset = 0
      val segmentsSize = segments.size
      for (s in 0..<segmentsSize) {
        val pos = directory[segmentsSize + s]
        val limit = directory[s]
        val segmentSize = limit - segmentOffset
        val segment = segments[s]
        val segmentLimit = pos + segmentSize
        for (i in pos..<segmentLimit) {
          result = 31 * result + segment[i]
        }
        segmentOffset += segmentSize
      }
      u(result)
    }
    return result
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    // Matches any ByteString of the same size and bytes, whatever its segmentation.
    return other is ByteString && other.size == size && rangeEquals(0, other, 0, size)
  }

  public override fun digest(algorithm: String): ByteString {
    val digest = MessageDigest.getInstance(algorithm)
    val segments = segments.size
    var s = 0
    var segmentOffset = 0
    while (s < segments) {
      val pos = directory[segments + s]
      val limit = directory[s]
      // segmentOffset holds the previous running end, so limit - segmentOffset is this segment's
      // length.
      digest.update(this.segments[s], pos, limit - segmentOffset)
      s++
      segmentOffset = limit
    }
    return ByteString(digest.digest())
  }

  public override fun rangeEquals(
    offset: Int,
    other: ByteString,
    otherOffset: Int,
    byteCount: Int,
  ): Boolean {
    if (offset < 0 || offset > size - byteCount) return false
    // Go segment-by-segment through this, comparing that to the corresponding bytes in other.
    var otherOffset = otherOffset
    var offset = offset
    var byteCount = byteCount
    var segmentIndex = SegmentSearch.segmentIndex(this, offset)
    while (byteCount > 0) {
      val segmentBaseOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
      val segmentByteCount = directory[segmentIndex] - segmentBaseOffset
      val segmentOffset = directory[segments.size + segmentIndex]
      val partOffset = offset - segmentBaseOffset
      // Only the first pass starts inside a segment. Offset 2 with byteCount 3 over segments of 3
      // and 4 bytes compares 1 byte from segment 0, then 2 from segment 1.
      var partByteCount = min(a = segmentByteCount - partOffset, b = byteCount)
      if (!other.rangeEquals(otherOffset, segments[segmentIndex],
            segmentOffset + partOffset, partByteCount)) {
        return false
      }
      otherOffset += partByteCount
      offset += partByteCount
      byteCount -= partByteCount
      segmentIndex++
    }
    return true
  }

  public override fun rangeEquals(
    offset: Int,
    other: ByteArray,
    otherOffset: Int,
    byteCount: Int,
  ): Boolean {
    if (offset < 0 || offset > size - byteCount) return false
    if (otherOffset < 0 || otherOffset > other.size - byteCount) return false
    // Go segment-by-segment through this, comparing that to the corresponding bytes in other.
    var otherOffset = otherOffset
    var offset = offset
    var byteCount = byteCount
    var segmentIndex = SegmentSearch.segmentIndex(this, offset)
    while (byteCount > 0) {
      val segmentBaseOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
      val segmentByteCount = directory[segmentIndex] - segmentBaseOffset
      val segmentOffset = directory[segments.size + segmentIndex]
      val partOffset = offset - segmentBaseOffset
      var partByteCount = min(a = segmentByteCount - partOffset, b = byteCount)
      // Each slice is compared through c_2.a, with the segment array and its position given first.
      if (!c_2.a(segments[segmentIndex],
              segmentOffset + partOffset, other, otherOffset, partByteCount)) {
        return false
      }
      otherOffset += partByteCount
      offset += partByteCount
      byteCount -= partByteCount
      segmentIndex++
    }
    return true
  }

  public override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
    var offset = offset
    val offsetEnd = offset + byteCount
    var segmentIndex = SegmentSearch.segmentIndex(this, offset)
    // Go segment-by-segment through this, appending shared segments to the buffer.
    while (offset < offsetEnd) {
      val segmentBase = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
      val segmentByteCount = directory[segmentIndex] - segmentBase
      val segmentOffset = directory[segments.size + segmentIndex]
      val partOffset = offset - segmentBase
      val partByteCount = min(
          a = segmentByteCount - partOffset,
          b = offsetEnd - offset,
      )
      val posStart = segmentOffset + partOffset
      // Wraps the slice posStart until posStart + partByteCount of one backing array in a new
      // Segment.
      val segment = Segment(segments[segmentIndex], posStart, posStart + partByteCount, true, false)
      val firstSegment = buffer.head
      // An empty buffer takes the segment as head, linked to itself both ways. Otherwise the
      // segment is pushed after the tail, head.prev.
      if (firstSegment == null) {
          segment.prev = segment
          segment.next = segment
          buffer.head = segment
      } else {
          val tail = firstSegment.prev
          tail!!.push(segment)
      }
      offset += partByteCount
      segmentIndex++
    }
    // The buffer's size grows once, by the whole byteCount, after all slices are linked.
    buffer.size += byteCount.toLong()
  }

  public override fun toString(): String = byteString.toString()
}
