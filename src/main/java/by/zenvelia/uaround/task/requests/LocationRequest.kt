/*
 * Carries one latitude and longitude pair as double-precision numbers.
 */
package by.zenvelia.uaround.task.requests

data class LocationRequest(val lat: Double, val lng: Double)
