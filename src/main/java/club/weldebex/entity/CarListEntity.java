/*
 * Root of the CarList XML document. Simple XML fills an optional array of bounds and an inline
 * list of CAR elements, each becoming a CarEntry. strict = false lets the parser skip elements and
 * attributes this class does not declare. debug() logs each bound value and then hands off to each
 * car's own debug().
 */
package club.weldebex.entity;

import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Root(name = "CarList", strict = false)
public class CarListEntity {

    @Element(name = "bounds", required = false)
    private double[] bounds;

    /**
     * inline = true means the CAR elements sit directly under CarList with no wrapping list
     * element. Because of required = false, a document with no CAR elements leaves cars null
     * rather than empty.
     */
    @ElementList(entry = "CAR", inline = true, required = false)
    private List<CarEntry> cars;

    @Override
    public String toString() {
        return "CarListEntity(bounds=" + Arrays.toString(this.getBounds()) + ", cars=" + this.getCars() + ")";
    }

    public double[] getBounds() {
        return bounds;
    }

    public void setBounds(double[] bounds) {
        this.bounds = bounds;
    }

    public List<CarEntry> getCars() {
        return cars;
    }

    public void setCars(List<CarEntry> cars) {
        this.cars = cars;
    }

    public void debug() {
        Logger log = LoggerFactory.getLogger(CarListEntity.class);
        log.debug("====bounds======");
        // Both bounds and cars are optional, so debug() skips whichever is absent.
        if (bounds != null) {
            for (double d : bounds) {
                log.debug("\nx={}", d);
            }
        }
        if (cars != null) {
            for (CarEntry car : cars) {
                car.debug();
            }
        }
    }
}
