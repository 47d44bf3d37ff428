// Stand-in for HTC's com.htc.service.DongleInfo, the description of a TV dongle. Written from how
// this app uses it (no vendor code): the app only passes it along, so it carries nothing.
package com.htc.service;

public class DongleInfo {
}
