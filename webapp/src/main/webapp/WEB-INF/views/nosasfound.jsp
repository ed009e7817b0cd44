<%@ page contentType="text/html;charset=UTF-8" %><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Studio</title></head>
<body><p>No compute server was found.</p></body></html>
