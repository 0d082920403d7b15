<html><head><meta name="viewport" content="width=device-width"><title>Live</title></head>
<body><h2>Live now</h2><ul><li>Opening keynote: software that lasts (poll open)</li><li>Expo and networking (questions open)</li></ul></body></html>
