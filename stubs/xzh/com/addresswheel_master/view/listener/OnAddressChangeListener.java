// Stand-in for the address-picker library's result callback.
package xzh.com.addresswheel_master.view.listener;

public interface OnAddressChangeListener {

    void onAddressChange(String province, String city, String area);
}
