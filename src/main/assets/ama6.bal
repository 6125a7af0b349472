# flashlight: Type, name, left, top, width, height, text (dip)
Button, btntorch, 60, 185, 200, 100, Torch off
