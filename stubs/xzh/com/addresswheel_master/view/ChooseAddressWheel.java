// Stand-in for the address-picker library's wheel: a bottom popup with three linked pickers
// (province > city > area) and a confirm button, built in code.
package xzh.com.addresswheel_master.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xzh.com.addresswheel_master.model.AddressDtailsEntity.AreaEntity;
import xzh.com.addresswheel_master.model.AddressDtailsEntity.CityEntity;
import xzh.com.addresswheel_master.model.AddressDtailsEntity.ProvinceEntity;
import xzh.com.addresswheel_master.view.listener.OnAddressChangeListener;

public class ChooseAddressWheel {

    private final Activity activity;
    private final PopupWindow popup;
    private final NumberPicker provincePicker;
    private final NumberPicker cityPicker;
    private final NumberPicker areaPicker;
    private List<ProvinceEntity> provinces = Collections.emptyList();
    private OnAddressChangeListener listener;

    public ChooseAddressWheel(Activity activity) {
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        Button confirm = new Button(activity);
        confirm.setText("确定");
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        LinearLayout wheels = new LinearLayout(activity);
        provincePicker = addPicker(wheels);
        cityPicker = addPicker(wheels);
        areaPicker = addPicker(wheels);
        root.addView(wheels);
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(0);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showAreas(0);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !provinces.isEmpty()) {
                    listener.onAddressChange(selected(provincePicker), selected(cityPicker), selected(areaPicker));
                }
                popup.dismiss();
            }
        });
    }

    private NumberPicker addPicker(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setOnAddressChangeListener(OnAddressChangeListener listener) {
        this.listener = listener;
    }

    public void setProvince(List<ProvinceEntity> provinces) {
        this.provinces = provinces;
        List<String> names = new ArrayList<>();
        for (ProvinceEntity province : provinces) {
            names.add(province.Name);
        }
        fill(provincePicker, names, 0);
        showCities(0);
    }

    /**
     * Selects the given names; a null or unknown name leaves that picker (and the ones below it)
     * as they are.
     */
    public void setDefaultValue(String province, String city, String area) {
        int provinceIndex = indexOf(provincePicker, province);
        if (provinceIndex < 0) {
            return;
        }
        provincePicker.setValue(provinceIndex);
        showCities(0);
        int cityIndex = indexOf(cityPicker, city);
        if (cityIndex < 0) {
            return;
        }
        cityPicker.setValue(cityIndex);
        showAreas(0);
        int areaIndex = indexOf(areaPicker, area);
        if (areaIndex >= 0) {
            areaPicker.setValue(areaIndex);
        }
    }

    public void show() {
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private List<CityEntity> cities() {
        if (provinces.isEmpty() || provinces.get(provincePicker.getValue()).City == null) {
            return Collections.emptyList();
        }
        return provinces.get(provincePicker.getValue()).City;
    }

    private void showCities(int selected) {
        List<String> names = new ArrayList<>();
        for (CityEntity city : cities()) {
            names.add(city.Name);
        }
        fill(cityPicker, names, selected);
        showAreas(0);
    }

    private void showAreas(int selected) {
        List<String> names = new ArrayList<>();
        List<CityEntity> cities = cities();
        if (!cities.isEmpty() && cities.get(cityPicker.getValue()).Area != null) {
            for (AreaEntity area : cities.get(cityPicker.getValue()).Area) {
                names.add(area.Name);
            }
        }
        fill(areaPicker, names, selected);
    }

    /**
     * Shows names in the picker (one empty entry when there are none) and selects one.
     */
    private static void fill(NumberPicker picker, List<String> names, int selected) {
        if (names.isEmpty()) {
            names.add("");
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setDisplayedValues(names.toArray(new String[names.size()]));
        picker.setValue(selected);
    }

    private static int indexOf(NumberPicker picker, String name) {
        String[] names = picker.getDisplayedValues();
        if (name == null || names == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    private static String selected(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }
}
