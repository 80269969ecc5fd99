/*
 * Holds one vehicle make name, with ordering and equality both based on that name.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

public class VehicleMakeResponse extends AbstractJSONResponse implements Comparable<VehicleMakeResponse> {
	private String	make;

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    @Override
    public int compareTo(VehicleMakeResponse another) {
        // Orders by String natural ordering, which is case-sensitive, so "Z" sorts before "a"; a
        // null make on either side throws NullPointerException.
        return this.getMake().compareTo(another.getMake());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleMakeResponse that = (VehicleMakeResponse) o;

        if (make != null ? !make.equals(that.make) : that.make != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return make != null ? make.hashCode() : 0;
    }
}
