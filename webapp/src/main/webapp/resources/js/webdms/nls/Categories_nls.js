define({ root: ({
  DataKey: "Data",
  StatisticsKey: "Statistics"
}) });
