<html><head><meta name="viewport" content="width=device-width"><title>Live session</title></head>
<body><h2>Live poll</h2><p>Which topic should the next talk cover?</p><ol><li>Offline sync</li><li>Security</li><li>Data</li></ol></body></html>
