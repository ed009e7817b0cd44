define({ root: ({
  ListDataName: "List Data",
  ListDataDescription: "Lists the rows of a table.",
  ListDataLink: "PRINT procedure",
  tableLabel: "Table",
  obsLabel: "Rows to list"
}) });
