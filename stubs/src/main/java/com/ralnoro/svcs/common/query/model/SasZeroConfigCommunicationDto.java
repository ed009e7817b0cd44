// Stand-in for com.ralnoro.svcs.common.query.model.SasZeroConfigCommunicationDto of the maker's Common Query Services:
// asks for code generation with no server configuration (the code is generated in process).
package com.ralnoro.svcs.common.query.model;

public class SasZeroConfigCommunicationDto {
}
