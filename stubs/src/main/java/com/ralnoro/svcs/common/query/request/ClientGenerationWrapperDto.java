// Stand-in for com.ralnoro.svcs.common.query.request.ClientGenerationWrapperDto of the maker's Common Query Services:
// a code generation request (how to reach the service, and the query to generate).
package com.ralnoro.svcs.common.query.request;

import com.ralnoro.svcs.common.query.model.DataSelectionDto;
import com.ralnoro.svcs.common.query.model.SasZeroConfigCommunicationDto;

public class ClientGenerationWrapperDto {
    private SasZeroConfigCommunicationDto communicationDto;
    private DataSelectionDto actionDto;

    public SasZeroConfigCommunicationDto getCommunicationDto() {
        return communicationDto;
    }

    public void setCommunicationDto(SasZeroConfigCommunicationDto communicationDto) {
        this.communicationDto = communicationDto;
    }

    public DataSelectionDto getActionDto() {
        return actionDto;
    }

    public void setActionDto(DataSelectionDto actionDto) {
        this.actionDto = actionDto;
    }
}
