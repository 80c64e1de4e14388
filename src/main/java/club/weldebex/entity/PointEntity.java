/*
 * Simple XML mapping of the point element's attributes. lat and lng are required, so a point
 * without them fails to parse. dt, alt and dir may be missing, which leaves dt null and alt or dir
 * 0. Because of strict = false, unknown attributes are ignored.
 */
package club.weldebex.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Last known position of a car: the {@code <point>} child of a CAR element. dt is kept as the
 * server's text.
 */
@Getter
@Setter
@ToString
@Root(name = "point", strict = false)
public class PointEntity {
    @Attribute(name = "dt", required = false)
    private String dt;
    @Attribute(name = "alt", required = false)
    private double alt;
    @Attribute(name = "dir", required = false)
    private double dir;
    @Attribute(name = "lat")
    private double lat;
    @Attribute(name = "lng")
    private double lng;
}
