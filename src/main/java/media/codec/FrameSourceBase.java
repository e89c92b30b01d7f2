/*
 * Empty base class that SurfaceOutput extends; it declares no members.
 */
package media.codec;

public class FrameSourceBase
{
}
