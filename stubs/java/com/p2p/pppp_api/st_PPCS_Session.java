// Stand-in for the vendor PPCS P2P library's session-info holder: PPCS_APIs.PPCS_Check fills it for a live session.
package com.p2p.pppp_api;

public class st_PPCS_Session {
	public int Skt = -1;          // the session handle
	public String DID = "";       // the device reached
	public int bMode;             // 0 = direct P2P (the only mode of the in-process camera)
	public int ConnectTime;       // seconds since the session was opened
}
