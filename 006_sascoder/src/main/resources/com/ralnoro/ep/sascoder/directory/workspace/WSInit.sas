/* Workspace setup code (IOMWorkspace.submitSetupCode): SYSSTREAMINGLOG tells the web application */
/* whether the server knows the IOMLOGAUTOFLUSH option, so that the log can be streamed.           */
%global SYSSTREAMINGLOG;
data _null_;
  call symputx('SYSSTREAMINGLOG', ifc(getoption('IOMLOGAUTOFLUSH') ne '', 'true', 'false'), 'G');
run;
