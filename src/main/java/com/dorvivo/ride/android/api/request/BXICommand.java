package com.dorvivo.ride.android.api.request;

/**
 * Enumeration lists the commands for controlling BXI hardware.
 */
public enum BXICommand {
	/**
	 * Constant names are lower case with underscores, so renaming one changes the command name a
	 * serializer derives from the enum name.
	 */
	arm, disarm, normal_activate_lights_siren, normal_activate_lights_only, normal_cancel_lights_siren, /*for sending device in emergency mode*/activate_emergency, deactivate_emergency, /*for requesting location in emergency mode*/emergency_location_request, /*for enabling siren/lights in emergency mode*/emergency_activate_lights_siren, emergency_activate_lights,
	perimeter_sensor_enable, perimeter_sensor_disable,
	activate_starter_disable, deactivate_starter_disable,
    /**
     * This command and set_tpms_levels carry settings, unlike the plain on or off commands above.
     */
    set_tilt_shock_sensitivity,
    set_tpms_levels,
    update_to_latest_production_firmware,
    enable_transport_mode,
    reset_device_to_factory_settings;
}
