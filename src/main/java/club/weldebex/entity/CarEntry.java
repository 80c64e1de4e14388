/*
 * Maps one CAR element of an XML car list onto a plain bean through Simple XML annotations. Each
 * numeric or text property is read from an XML attribute of the exact name given, and an optional
 * nested point element becomes a PointEntity. CarListEntity collects these entries from its inline
 * CAR list during deserialization. debug() writes the point's values, then the car's own
 * attributes, to the SLF4J debug log.
 */
package club.weldebex.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Root
public class CarEntry {

    public PointEntity getPointEntity() {
        return pointEntity;
    }

    public void setPointEntity(PointEntity pointEntity) {
        this.pointEntity = pointEntity;
    }

    @Attribute(name = "CarID")
    private int carId;
    @Attribute(name = "id")
    private int id;
    @Attribute(name = "State")
    private int state;
    @Attribute(name = "Brand")
    private String brand;
    @Attribute(name = "Model")
    private String model;
    @Attribute(name = "Fuel")
    private int fuel;
    @Attribute(name = "washer")
    private int washer;
    @Attribute(name = "rank_ext")
    private int rankExternal;
    @Attribute(name = "rank_int")
    private int rankInternal;

    /**
     * With required = false, a CAR element without a point child leaves this field null.
     */
    @Element(name = "point", required = false)
    private PointEntity pointEntity;

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getFuel() {
        return fuel;
    }

    public void setFuel(int fuel) {
        this.fuel = fuel;
    }

    public int getWasher() {
        return washer;
    }

    public void setWasher(int washer) {
        this.washer = washer;
    }

    public int getRankExternal() {
        return rankExternal;
    }

    public void setRankExternal(int rankExternal) {
        this.rankExternal = rankExternal;
    }

    public int getRankInternal() {
        return rankInternal;
    }

    public void setRankInternal(int rankInternal) {
        this.rankInternal = rankInternal;
    }

    /**
     * Reads the point's getters directly, so call it only on a car that carries a point. The whole
     * multi-line message is concatenated before log.debug runs, so the string is built even when
     * debug logging is off.
     */
    public void debug() {
        Logger log = LoggerFactory.getLogger(CarListEntity.class);
        log.debug(
                "\n\n   point dt=" + pointEntity.getDt() + "\n" +
                        "   point alt=" + pointEntity.getAlt() + "\n" +
                        "   point dir=" + pointEntity.getDir() + "\n" +
                        "   point lat=" + pointEntity.getLat() + "\n" +
                        "   point lng=" + pointEntity.getLng() + "\n" +
                        "\n" +
                        "CarID=" + getCarId() + "\n" +
                        "id=" + getId() + "\n" +
                        "State=" + getState() + "\n" +
                        "Brand=" + getBrand() + "\n" +
                        "Fuel=" + getFuel() + "\n" +
                        "washer=" + getWasher() + "\n" +
                        "rankExt=" + getRankExternal() + "\n" +
                        "rankInt=" + getRankInternal());
    }
}
