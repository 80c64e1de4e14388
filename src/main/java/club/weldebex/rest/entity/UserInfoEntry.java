/*
 * Simple XML mapping holding optional account_info, balance and error children.
 */
package club.weldebex.rest.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Getter
@Setter
@ToString
@Root
public class UserInfoEntry {

    @Element(name = "account_info", required = false)
    private AccauntInfoEntry accountInfo;

    @Element(name = "balance", required = false)
    private BalanceEntry balanceEntry;

    @Element(name = "error", required = false)
    private ErrorEntry error;

}
