# main: Type, name, left, top, width, height, text (dip); LS_ama1 places the views
Label, label1, 10, 10, 300, 150, APRS Messenger Android: connect a Bluetooth TNC to igate what it hears, or start without one.
Button, btnstartapp, 0, 280, 320, 60, Start App
Button, btnallowconnection, 0, 345, 320, 60, Allow connection
Button, btnsearchfordevices, 0, 410, 320, 60, Search for devices
