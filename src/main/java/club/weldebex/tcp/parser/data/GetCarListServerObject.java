/*
 * Parses the server's car-list answer into a success flag and a list of short car records. Each
 * record has ids, a state code, a map position, a brand and a model. create removes all
 * whitespace, splits the reply on semicolons and reads the status from the header after its colon.
 * For an OK reply it passes each remaining token to parseCarInfoToken, which appends one
 * ShortCarInfo for each well-formed token. An unknown status or a header without a colon leaves
 * the result null.
 */
package club.weldebex.tcp.parser.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCarListServerObject implements ITCPServerObject {
    public static final String SERVER_PREFIX = "$GetCarList";
    private static final Logger log = LoggerFactory.getLogger(GetCarListServerObject.class);

    private boolean answerOK;
    private List<ShortCarInfo> carsInfo = new ArrayList<>();
    private String errorStr;

    private GetCarListServerObject()
    {
        answerOK = true;
    }

    private GetCarListServerObject(String errorStr)
    {
        answerOK = false;
        this.errorStr = errorStr;
    }


    public static GetCarListServerObject create(String s){

        GetCarListServerObject result = null;
        // Whitespace is removed everywhere before splitting, including inside brand and model
        // names.
        String s1 = s.replaceAll("\\s+","");
        try {
            String[] ss = s1.split(";");
            String[] header = ss [0].split(":");

            switch (header[1]){
                case "OK":
                    result = new GetCarListServerObject();

                    // Tokens are parsed one at a time, so a bad token is skipped without losing
                    // the others. An OK header with no tokens gives an empty list.
                    for (int i = 1; i < ss.length; i++)
                        result.parseCarInfoToken(ss[i]);
                    break;
                case "Error":
                    result = new GetCarListServerObject(header[1]);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            log.error("{}",e);
        }
        return result;
    }

    public String getErrorStr() {
        return errorStr;
    }

    /**
     * Expects seven comma fields in order: car id, tracker id, state, latitude, longitude, brand
     * and model. For example, "1,9,0,55.7,37.6,A,B" adds one car at 55.7, 37.6, and a malformed
     * token is only logged.
     */
    private void parseCarInfoToken(String s)
    {
        try{
            String[] ss = s.split(",");

            ShortCarInfo si = new ShortCarInfo(Integer.valueOf(ss[0]),Integer.valueOf(ss[1]),
                    Integer.valueOf(ss[2]),Float.valueOf(ss[3]),Float.valueOf(ss[4]),ss[5],ss[6]);
            carsInfo.add(si);
        }
        catch (Exception e)
        {
            log.error("{}",e);
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this object.
     */
    public List<ShortCarInfo> getCarsInfo() {
        return carsInfo;
    }

    @Override
    public String toString() {
        return "GetCarListServerObject{" +
                "answerOK=" + answerOK +
                ", carsInfo=" + carsInfo +
                '}';
    }

    @Override
    public TCPServerObjectType getType() {
        return TCPServerObjectType.GET_CAR_LIST_ANSWER;
    }

    /**
     * This is an inner (non-static) class, so each instance is tied to an enclosing
     * GetCarListServerObject. parseCarInfoToken creates them from inside one.
     */
    public class ShortCarInfo{

        private final int carID;
        private final int trackerID;
        private final int state;
        private final LatLng position;
        private final String brand;
        private final String model;

        public ShortCarInfo(int carID, int trackerID, int state, float latitude, float longitude, String brand, String model) {
            this.carID = carID;
            this.trackerID = trackerID;
            this.state = state;
            // The float coordinates are widened to double for LatLng.
            this.position = new LatLng(latitude,longitude);
            this.brand = brand;
            this.model = model;
        }

        @Override
        public String toString() {
            return "ShortCarInfo{" +
                    "carID=" + carID +
                    ", trackerID=" + trackerID +
                    ", state=" + state +
                    ", position=" + position +
                    ", brand='" + brand + '\'' +
                    ", model='" + model + '\'' +
                    '}';
        }

        public int getCarID() {
            return carID;
        }

        public int getTrackerID() {
            return trackerID;
        }

        public int getState() {
            return state;
        }

        public LatLng getPosition() {
            return position;
        }

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }
    }
}
