<%@ page contentType="text/html;charset=UTF-8" %><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Studio</title></head>
<body><p>You are not allowed to use this application.</p></body></html>
