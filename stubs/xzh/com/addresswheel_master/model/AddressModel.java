// Stand-in for the address-picker library's data model: the root of assets/address.txt.
package xzh.com.addresswheel_master.model;

public class AddressModel {

    public AddressDtailsEntity Result;
}
