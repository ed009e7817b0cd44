<%@ page contentType="text/html;charset=UTF-8" %><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Studio</title></head><body></body></html>
