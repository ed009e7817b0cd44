define({ root: ({
  OneWayFrequenciesName: "One-Way Frequencies",
  OneWayFrequenciesDescription: "Counts the values of a column.",
  tableLabel: "Table",
  columnLabel: "Column"
}) });
