/*
 * Serializable value holding one geofence's id, center and radius, kept in the persisted table so
 * the geofence can be rebuilt later with buildGeofence.
 */
package com.solvavo.api.location;

import java.io.Serializable;

public final class GeofenceRecord implements Serializable {

	/**
	 * Boxed types match the parameters of buildGeofence.
	 */
	private Double latitude;

	private Double longitude;

	private Float radius;

	private String requestId;

	public GeofenceRecord(String requestId, Double latitude, Double longitude, Float radius) {
		super();
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public final String getRequestId() {
		return requestId;
	}

	public final Double getLatitude() {
		return latitude;
	}

	public final Double getLongitude() {
		return longitude;
	}

	public final Float getRadius() {
		return radius;
	}

}
