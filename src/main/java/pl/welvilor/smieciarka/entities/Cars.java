/*
 * Plain mutable holder for a car record: three package-private fields, each exposed through a
 * getter and setter that do no checks.
 */
package pl.welvilor.smieciarka.entities;

public class Cars {

    String car_code;
    String license_number;
    /**
     * Primitive int, so a fresh instance reports 0 until setShow is called.
     */
    int show;

    public String getCarCode() {
        return car_code;
    }

    public void setCarCode(String car_code) {
        this.car_code = car_code;
    }

    public String getLicenseNumber() {
        return license_number;
    }

    public void setLicenseNumber(String license_number) {
        this.license_number = license_number;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }
}
