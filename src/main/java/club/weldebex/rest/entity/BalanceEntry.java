/*
 * Maps a balance XML element whose attributes give a bill id, bill type, amount and currency, all
 * kept as strings.
 */
package club.weldebex.rest.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@EqualsAndHashCode
@ToString
@Getter
@Root(name = "balance", strict = false)
public class BalanceEntry {

    /**
     * All four attributes are required, so a balance element missing any one of them fails to
     * deserialize.
     */
    @Setter
    @Attribute(name = "id")
    private String billID;

    @Setter
    @Attribute(name = "type")
    private String billType;

    @Setter
    @Attribute(name = "value")
    private String value;

    @Setter
    @Attribute(name = "currency")
    private String currency;
}
